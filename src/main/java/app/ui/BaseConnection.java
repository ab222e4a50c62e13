package app.ui;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

// most connections are based on an IS and an OS, and 
// both can be used for reading and writing, either in
// DS form or as readers/writers. in any case, four of
// the five methods of the connection interface are the
// same in all cases and only the input, output, reader
// and writer fields are filled. this class implements
// that, making the io connection classes not only more
// readable, but also smaller
abstract class BaseConnection implements Connection
{
  protected DataInputStream input;
  protected BufferedReader reader;
  protected DataOutputStream output;
  protected PrintWriter writer;
  
  // the functions object that created this connection
  private final BuiltinFunctions owner;

  private BaseConnection( BuiltinFunctions owner )
  {
    this.owner = owner;
  }

  public DataInputStream getInput() throws IOException
  {
    return input;
  }
 
  public DataOutputStream getOutput() throws IOException
  {
    return output;
  }
 
  public String readLine() throws IOException
  {
    return reader.readLine();
  }
 
  public void writeLine( String line ) throws IOException
  {
    writer.println( line );
    writer.flush();
  }

  BaseConnection( BuiltinFunctions owner, BaseConnectionTag tag )
  {
    this( owner );
  }
}
