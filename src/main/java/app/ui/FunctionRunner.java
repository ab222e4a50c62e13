/*
 * Holds one function read from a DataInput stream: its ID, name, parameter type, arguments and a
 * tree of Nodes. The constructor reads the tree depth-first into a flat nodes array; each node's
 * index is its position in that array. copy builds an independent copy for another Screen and
 * rebuilds parent and child links by index. start fills the arguments and then runs the function,
 * either on the caller's thread or on a daemon thread. In both cases run hands the runner to
 * AppState.resourceManager.execute.
 */
package app.ui;

import java.io.DataInput;
import java.io.IOException;
import java.util.Vector;

import xdev.FunctionID;

public class FunctionRunner implements Runnable
{
    public String name;
    public FunctionID functionId;
    public Screen context;
    public DataType paramInfo;
    /**
     * Argument slots whose values start overwrites on every call; they belong to this runner.
     */
    public Argument[] args;
    public Node[] nodes;
    private ActionHandler resultHandler;
    private Thread thread;

    public FunctionRunner copy(Screen iCtx)
    {
        FunctionRunner result = new FunctionRunner(iCtx);

        result.name = this.name;
        result.functionId = this.functionId.copy();
        result.paramInfo = this.paramInfo.copy();

        result.args = new Argument[this.args.length];

        for (int i = 0; i < this.args.length; i++)
        {
            result.args[i] = this.args[i].copy();
        }

        result.nodes = new Node[this.nodes.length];

        // Parents are read before their children, so a parent always has a lower index. Its copy
        // therefore already sits in result.nodes when the child is copied in this index-order
        // pass.
        for (int i = 0; i < this.nodes.length; i++)
        {
            result.nodes[i] = this.nodes[i].copyNode(
                    this.nodes[i].parent == null ? null : AppState.pageLoader.findById(
                            this.nodes[i].parent.index, result.nodes),
                    iCtx.screenId.dbcNr);
        }

        // Second pass: child arrays are refilled with the copied nodes that carry the same
        // indices, so no link points back into the source tree.
        for (int i = 0; i < this.nodes.length; i++)
        {
            for (int c = 0; c < result.nodes[i].children.length; c++)
            {
                result.nodes[i].children[c] = AppState.pageLoader.findById(
                        this.nodes[i].children[c].index, result.nodes);
            }
        }
        return result;
    }

    private FunctionRunner(Screen iCtx)
    {
        this.context = iCtx;
    }

    public FunctionRunner(DataInput input, Screen iCtx) throws IOException
    {
        // Stream order: FunctionID, the name only when the ID is not predefined, DataType, an int
        // argument count and the arguments, then the root node. Each node is followed by an int
        // child count and its children.
        this(iCtx);

        this.functionId = new FunctionID(input);

        if (functionId.predefined)
        {
            name = "";
        }
        else
        {
            name = input.readUTF();
        }

        paramInfo = new DataType(input);

        int iTotal = input.readInt();
        args = new Argument[iTotal];

        for (int i = 0; i < iTotal; i++)
        {
            args[i] = new Argument(input);
        }

        // The node tree is read depth-first; each node's index is its read position
        Vector v = new Vector<Node>();

        Node n = new Node(this, null, input);
        v.addElement(n);

        int nn = input.readInt();
        n.children = new Node[nn];

        for (int i = 0; i < nn; i++)
        {
            readNode(input, n, v, i);
        }

        // For example, a root with children A and B, where A has child C, yields indices root 0, A
        // 1, C 2, B 3.
        nn = v.size();

        this.nodes = new Node[nn];

        for (int i = 0; i < nn; i++)
        {
            this.nodes[i] = (Node) v.elementAt(i);
            this.nodes[i].index = i;

        }

        v.removeAllElements();
    }

    /**
     * Appends n to v before reading its children, which keeps every parent ahead of its
     * descendants; na.children must already be sized.
     */
    private void readNode(DataInput input, Node na, Vector v, int i)
            throws IOException
    {
        Node n = new Node(this, na, input);
        v.addElement(n);
        na.children[i] = n;

        int nn = input.readInt();
        n.children = new Node[nn];

        for (int ii = 0; ii < nn; ii++)
        {
            readNode(input, n, v, ii);
        }
    }

    public Thread start(boolean aAsync, Object aArgs[], ActionHandler aResultHandler)
    {
        // Returns null without running when arguments are expected but aArgs is null or has a
        // different length. When args is empty, aArgs is ignored.
        if (args.length > 0 && (aArgs == null || aArgs.length != args.length))
        {
            return null;
        }
        for (int i = 0; i < args.length; i++)
        {
            args[i].setValue(aArgs[i]);
        }

        resultHandler = aResultHandler;

        // The asynchronous case returns the started daemon thread; the synchronous case runs to
        // completion here and returns null.
        if (aAsync)
        {
            thread = new Thread(this);
            thread.setDaemon(true);
            thread.start();
            return thread;
        }
        else
        {
            thread = null;
            run();
            return null;
        }
    }

    public void run()
    {
        // The context owner is passed on only when it is a ComponentModel, otherwise null.
        ComponentModel m = (context.owner instanceof ComponentModel) ? ((ComponentModel) context.owner)
                : null;

        AppState.resourceManager.execute(this, resultHandler, m);
    }
}
