package app.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import xdev.CXException;

/**
 * An open IO handle that can be read from and written to
 */
public interface Connection
{
  public DataInputStream getInput( ) throws IOException;
  public String readLine( ) throws IOException;
  public DataOutputStream getOutput( ) throws IOException;
  public void writeLine( String line ) throws IOException;
  public void close( ) throws CXException, IOException;  
}
