/*
 * Contract for finding a function's variable, invoking a function with cell values, and reporting
 * a kind.
 */
package app.ui;

import xdev.CXException;
import xdev.FunctionID;

public interface Invoker
{
    public abstract Argument findVariable(FunctionRecord aFunc);

    public abstract CellValue invoke(FunctionID aFunction, CellValue aParams[])
            throws CXException;

    public abstract byte getKind();
}
