/*
 * Maps a numeric function id to one built-in runtime operation and returns its result as a
 * CellValue. The operations cover string and math helpers, list aggregates, dates, conversions,
 * input validators, requests to the server through AppState.comInterface, page and dialog control,
 * and byte or line IO. The IO functions share the handles table. An open call takes the lowest
 * free Long id from allocateHandle, stores a Connection under it and returns the id; later read
 * and write calls look it up with getHandle, and close removes it. A handle must be opened before
 * any read or write on it, and text written to a server file is only sent when that handle is
 * closed.
 */
package app.ui;

import com.cutex.db.cominterface.ReadDBCol;
import com.cutex.db.cominterface.ResultSet;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFileChooser;

import xdev.CXError;
import xdev.CXException;
import xdev.FunctionID;

/**
 * Implementation of the builtin runtime functions
 */
public class BuiltinFunctions implements PropertyKeys
{
  // Hashtable of open connections
  private Hashtable handles = new Hashtable();
  
  // Address of the code base host (resolved once)
  private String localAddress = null;
  
  // Default line separator (as set within the JVM properties).
  private String lineSeparator = null;
  
  /**
   * Constructor for BuiltinFunctions
   */
  public BuiltinFunctions()
  {
    super();
    try
    {
      lineSeparator = System.getProperty( "line.separator" );
    }
    catch ( SecurityException e )
    {
      // If the property may not be read, then just set line separator
      // be a newline character.
      lineSeparator = "\n";
    }
  }


  /**
   * Executes a builtin function
   * @param id an instance of FunctionID
   * @param args the arguments for the function call
   * @param model the current component this function runs on or null
   */
  public CellValue execute( FunctionID id, CellValue[] args,
                            ComponentModel model )
  throws CXException
  {
    // the return value
    CellValue value = CellValue.NULL;
    
    // prepare some vars used in several cases below
    Date date;
    // Declared ahead of the switch so the Date and CalendarValue cases can share them; Java
    // requires an assignment before each read, so each of those cases sets them itself.
    int year, month, day, hour, minute, second;
    
    // The whole switch body is one scope, so a local declared in an earlier case, such as
    // doubleResult, listWrapper, index or rs, is visible in later cases and is reassigned there
    // rather than redeclared; a new case that declares one of those names again will not compile.
    switch( id.nr )
    {
      /********************************************************************
       * String operations
       */
        
      // charAt
      case 0:
        // Every arity check in this method throws CXError 10 when the count differs, before any
        // argument is read.
        if ( args.length != 2 )
          throw new CXException( new CXError( 10 ) );
        
        String charAtText = args[ 0 ].asString();
        // The long argument is narrowed to int, so a value beyond the int range wraps before
        // checkRange sees it.
        int index         = (int)args[1].asLong();
        
        // check range of requested value
        AppState.resourceManager.checkRange(index, 0, charAtText.length()-1);
        
        // checkRange is first given the bounds 0 to length-1, so an empty text gets the upper
        // bound -1; the char is then turned into a one-character String, so "abc" with index 1
        // gives "b".
        value = new CellValue(
              DataType.ofString(), 
              "" + charAtText.charAt(index));
        break;
                    
      // startsWith
      case 1:
        if ( args.length != 2 )
          throw new CXException( new CXError( 10 ) );
        
        // String.startsWith returns true for an empty prefix, so an empty second argument matches
        // any text; endsWith and contains below behave the same way.
        boolean startsWith = args[ 0 ].asString().startsWith(
                                       args[ 1 ].asString() );
        value = new CellValue( DataType.ofBoolean(), new Boolean(startsWith) );
        break;
                    
      // endsWith
      case 2:
        if ( args.length != 2 )
          throw new CXException( new CXError( 10 ) );
        
        boolean endsWith = args[ 0 ].asString().endsWith( args[ 1 ].asString() );
        value = new CellValue( DataType.ofBoolean(), new Boolean(endsWith) );
        break;
        
      // contains
      case 3:
        if ( args.length != 2 )
          throw new CXException( new CXError( 10 ) );
        
        // contains is expressed as indexOf >= 0; indexOf of an empty needle is 0, so an empty
        // second argument always matches.
        boolean contains = args[ 0 ].asString().indexOf( args[ 1 ].asString() ) >= 0;
        value = new CellValue( DataType.ofBoolean(), new Boolean(contains) );
        break;
        
      // subString
      case 4:
        if ( args.length != 3 )
          throw new CXException( new CXError( 10 ) );
        
        String subStringText  = args[ 0 ].asString();
        int subStringStartIndex = (int)args[ 1 ].asLong();
        int subStringEndIndex   = (int)args[ 2 ].asLong();
        try
        {
          // substring takes an inclusive start and an exclusive end, so "hello" with 1 and 3 gives
          // "el". A start below 0, an end past the length, or a start greater than the end raises
          // StringIndexOutOfBoundsException, which is reported as CXError 13.
          value = new CellValue(
            DataType.ofString(),
            subStringText.substring( subStringStartIndex,
                                     subStringEndIndex ) );
        }
        catch ( StringIndexOutOfBoundsException ex )
        {
          throw new CXException( new CXError( 13 ) );
        }
        
        break;
        
      // indexOf
      case 5:
        if ( args.length != 2 )
          throw new CXException( new CXError( 10 ) );
        
        // The Java index is passed through unchanged, so a missing substring yields -1 as a Long.
        int indexOf = args[ 0 ].asString().indexOf( args[ 1 ].asString() );
        value = new CellValue( DataType.ofLong(), new Long(indexOf) );
        break;
                    
      // length
      case 6:
        if ( args.length != 1 )
          throw new CXException( new CXError( 10 ) );
        
        // Counts UTF-16 code units, so a character outside the Basic Multilingual Plane counts as
        // 2.
        int length = args[ 0 ].asString().length();
        value = new CellValue( DataType.ofLong(), new Long(length) );
        break;
                    
      // lastIndexOf
      case 7:
        if ( args.length != 2 )
          throw new CXException( new CXError( 10 ) );
        
        // Searches from the end: "abcabc" with "bc" yields 4, and no match yields -1.
        int lastIndexOf = args[ 0 ].asString().lastIndexOf( args[ 1 ].asString() );
        value = new CellValue( DataType.ofLong(), new Long(lastIndexOf) );
        break;
        
      // replace
      case 8:
        if ( args.length != 3 )
          throw new CXException( new CXError( 10 ) );                    
                  
        // Replacement is delegated to pageLoader.replaceAll, with the text, the search string and
        // the replacement passed in that order.
        String stringResult = AppState.pageLoader.replaceAll( args[ 0 ].asString(), 
                               args[ 1 ].asString(), 
                               args[ 2 ].asString() );
        value = new CellValue( DataType.ofString(), stringResult );
        break;
        
      // trim
      case 9:
        if ( args.length != 1 )
          throw new CXException( new CXError( 10 ) );
        
        // String.trim strips leading and trailing characters up to and including the space
        // character, which covers tabs and line breaks but not other Unicode white space.
        String trimText = args[ 0 ].asString().trim();                    
        value = new CellValue( DataType.ofString(), trimText );
        break;
                    
                    
      /********************************************************************
       * Math
       */
      // abs
      case 10:
        if ( args.length != 1 )
          throw new CXException( new CXError( 10 ) );
        
        // abs always returns a Double, even for whole inputs, whereas many of the math cases below
        // may return a Long instead.
        double doubleResult = Math.abs( args[ 0 ].asDouble() );
        value = new CellValue( DataType.ofDouble(), new Double(doubleResult) );
        break;
                    
      // acos
      case 11:
        if ( args.length != 1 )
          throw new CXException( new CXError( 10 ) );
        
        // acos also returns a Double unconditionally; an argument outside -1..1 gives NaN rather
        // than an error.
        doubleResult = Math.acos( args[ 0 ].asDouble() );
        value = new CellValue( DataType.ofDouble(), new Double(doubleResult) );
        break;
                    
      // asin
      case 12:
        if ( args.length != 1 )
          throw new CXException( new CXError( 10 ) );
        
        doubleResult = Math.asin( args[ 0 ].asDouble() );
        // When pageLoader.isWhole accepts the result it is returned as a Long, otherwise as a
        // Double. asin results lie between -π/2 and π/2, so a whole result can only be -1, 0 or 1,
        // and the int cast cannot overflow.
        if ( AppState.pageLoader.isWhole( doubleResult ) )
          value = new CellValue( DataType.ofLong(), new Long((int)doubleResult) );
        else
          value = new CellValue( DataType.ofDouble(), new Double(doubleResult) );
        break;
        
      // atan
      case 13:
        if ( args.length != 1 )
          throw new CXException( new CXError( 10 ) );
        
        doubleResult = Math.atan( args[ 0 ].asDouble() );
        // Uses the same Long-or-Double choice as asin but casts through long; atan(0) is 0.0 and
        // comes back as Long 0 if isWhole accepts it.
        if ( AppState.pageLoader.isWhole( doubleResult ) )
          value = new CellValue( DataType.ofLong(), new Long((long)doubleResult) );
        else
          value = new CellValue( DataType.ofDouble(), new Double(doubleResult) );
        break;
        
      // atan2
      case 14:
        if ( args.length != 2 )
          throw new CXException( new CXError( 10 ) );
        
        // The arguments are y first and x second, as Math.atan2 takes them; atan2(1, 1) is about
        // 0.785.
        doubleResult = Math.atan2( args[ 0 ].asDouble(),args[ 1 ].asDouble() );
        if ( AppState.pageLoader.isWhole( doubleResult ) )
          value = new CellValue( DataType.ofLong(), new Long((long)doubleResult) );
        else
          value = new CellValue( DataType.ofDouble(), new Double(doubleResult) );
        break;
                    
      // cos
      case 15:
        if ( args.length != 1 )
          throw new CXException( new CXError( 10 ) );
                    
        // cos(0) is exactly 1.0, which is the typical input that comes back as a Long when isWhole
        // accepts it.
        doubleResult = Math.cos( args[ 0 ].asDouble() );
        if ( AppState.pageLoader.isWhole( doubleResult ) )
          value = new CellValue( DataType.ofLong(), new Long((long)doubleResult) );
        else
          value = new CellValue( DataType.ofDouble(), new Double(doubleResult) );
        break;
                    
      // exp
      case 16:
        if ( args.length != 1 )
          throw new CXException( new CXError( 10 ) );
        
        // exp(0) is 1.0, while arguments above about 709 overflow to Infinity instead of raising
        // an error.
        doubleResult = Math.exp( args[ 0 ].asDouble() );
        if ( AppState.pageLoader.isWhole( doubleResult ) )
          value = new CellValue( DataType.ofLong(), new Long((long)doubleResult) );
        else
          value = new CellValue( DataType.ofDouble(), new Double(doubleResult) );
        break;
        
      // log
      case 17:
        if ( args.length != 1 )
          throw new CXException( new CXError( 10 ) );
        
        // Math.log is the natural logarithm: log(1) is 0.0, log(0) is -Infinity and a negative
        // argument gives NaN, and none of these raises an error here.
        doubleResult = Math.log( args[ 0 ].asDouble() );
        if ( AppState.pageLoader.isWhole( doubleResult ) )
          value = new CellValue( DataType.ofLong(), new Long((long)doubleResult) );
        else
          value = new CellValue( DataType.ofDouble(), new Double(doubleResult) );
        break;
                    
      // max
      case 18:
        if ( args.length != 2 )
          throw new CXException( new CXError( 10 ) );
        
        // Both arguments are compared as doubles, so max(2, 3) is computed as 3.0 and can come
        // back as Long 3 through the isWhole check.
        doubleResult = Math.max( args[ 0 ].asDouble(), args[ 1 ].asDouble( ) );
        if ( AppState.pageLoader.isWhole( doubleResult ) )
          value = new CellValue( DataType.ofLong(), new Long((long)doubleResult) );
        else
          value = new CellValue( DataType.ofDouble(), new Double(doubleResult) );
        break;
                    
      // min
      case 19:
        if ( args.length != 2 )
          throw new CXException( new CXError( 10 ) );
        
        // Follows the same pattern as max, so min(2.5, 4) gives 2.5.
        doubleResult = Math.min( args[ 0 ].asDouble(), args[ 1 ].asDouble( ) );
        if ( AppState.pageLoader.isWhole( doubleResult ) )
          value = new CellValue( DataType.ofLong(), new Long((long)doubleResult) );
        else
          value = new CellValue( DataType.ofDouble(), new Double(doubleResult) );
        break;
        
      // pow
      case 20:
        if ( args.length != 2 )
          throw new CXException( new CXError( 10 ) );
        
        // pow(2, 10) computes 1024.0, which can be returned as Long 1024; pow(2, 0.5) is about
        // 1.414.
        doubleResult = Math.pow( args[ 0 ].asDouble(), args[ 1 ].asDouble( ) );
        if ( AppState.pageLoader.isWhole( doubleResult ) )
          value = new CellValue( DataType.ofLong(), new Long((long)doubleResult) );
        else
          value = new CellValue( DataType.ofDouble(), new Double(doubleResult) );
        break;
        
      // random
      case 21:
        // random reads no arguments and has no arity check; Math.random yields a value in [0, 1).
        doubleResult = Math.random( );
        value = new CellValue( DataType.ofDouble(), new Double(doubleResult) );
        break;
        
      // round
      case 22:
        if ( args.length != 1 )
          throw new CXException( new CXError( 10 ) );
        
        // Math.round rounds halves toward positive infinity, so 2.5 becomes 3 and -2.5 becomes -2;
        // the result is always a Long.
        long longResult =  Math.round( args[ 0 ].asDouble() );
        value = new CellValue( DataType.ofLong(), new Long(longResult) );
        break;
        
      // sin
      case 23:
        if ( args.length != 1 )
          throw new CXException( new CXError( 10 ) );
        
        // sin of a multiple of π is only close to 0, not exactly 0: sin(π) is about 1.2e-16.
        doubleResult = Math.sin( args[ 0 ].asDouble() );
        if ( AppState.pageLoader.isWhole( doubleResult ) )
          value = new CellValue( DataType.ofLong(), new Long((long)doubleResult) );
        else
          value = new CellValue( DataType.ofDouble(), new Double(doubleResult) );
        break;
        
      // sqrt
      case 24:
        if ( args.length != 1 )
          throw new CXException( new CXError( 10 ) );
        
        // sqrt(16) is 4.0 and can become Long 4; a negative argument gives NaN.
        doubleResult = Math.sqrt( args[ 0 ].asDouble() );
        if ( AppState.pageLoader.isWhole( doubleResult ) )
          value = new CellValue( DataType.ofLong(), new Long((long)doubleResult) );
        else
          value = new CellValue( DataType.ofDouble(), new Double(doubleResult) );
        break;
        
      // tan
      case 25:
        if ( args.length != 1 )
          throw new CXException( new CXError( 10 ) );
                    
        // tan near π/2 gives a very large finite value rather than Infinity, because π/2 is not
        // exactly representable as a double.
        doubleResult = Math.tan( args[ 0 ].asDouble() );
        if ( AppState.pageLoader.isWhole( doubleResult ) )
          value = new CellValue( DataType.ofLong(), new Long((long)doubleResult) );
        else
          value = new CellValue( DataType.ofDouble(), new Double(doubleResult) );
        break;
        
      // PI
      case 26:
        // PI and E take no arguments and have no arity check, so any arguments passed are ignored.
        value = new CellValue( DataType.ofDouble(), new Double(Math.PI) );
        break;             
                    
      // E
      case 27:
        value = new CellValue( DataType.ofDouble(), new Double(Math.E) );
        break;
        
        
      /********************************************************************
       * List aggregates
       */
      // sum
      case 28:
        if ( args.length != 1 )
          throw new CXException( new CXError( 10 ) );
                    
        // asArray supplies the ListWrapper and each element is read through doubleAt; an empty
        // list leaves sum at 0.0.
        ListWrapper listWrapper = args[ 0 ].asArray();
        double sum = 0.0;
        for(int k = 0; k<listWrapper.items.size(); k++)
        {
          sum += listWrapper.doubleAt(k);
        }
        
        // [1, 2, 3] sums to 6.0, which can come back as Long 6; [1.5, 2] gives 3.5.
        if ( AppState.pageLoader.isWhole( sum ) )
          value = new CellValue( DataType.ofLong(), new Long((long)sum) );
        else
          value = new CellValue( DataType.ofDouble(), new Double(sum) );
        break;
        
      // avg
      case 29:
        if ( args.length != 1 )
          throw new CXException( new CXError( 10 ) );
                    
        listWrapper = args[ 0 ].asArray();
        sum = 0.0;
        // The item count is kept as a double so the division below is floating point without a
        // cast.
        double itemCount = listWrapper.items.size();
        for(int k = 0; k<itemCount; k++) 
        {
          sum += listWrapper.doubleAt(k);
        }
        double avg = 0.0;
        // An empty list skips the division, so avg stays 0.0 instead of 0/0 giving NaN. For [1, 2,
        // 3] the sum 6.0 divided by 3.0 gives 2.0.
        if (itemCount > 0.0) 
        {
          avg = sum / itemCount;
        }

        if ( AppState.pageLoader.isWhole( avg ) )
          value = new CellValue( DataType.ofLong(), new Long((long)avg) );
        else
          value = new CellValue( DataType.ofDouble(), new Double(avg) );
        break;
        
        
      /********************************************************************
       * Time
       */
      // now
      case 30:
      // The time comes from AppState.getServerTime as a long and is wrapped in the same
      // DataType(0, 3) that the Date and CalendarValue cases below build.
      long now = AppState.getServerTime();                    
        value = new CellValue(new DataType((byte)0, (byte)3), 
                               new CalendarValue(now));                 
        break;
        
        
      /********************************************************************
       * Get network address of the code base host
       */
      // localHostAddress
      case 31:
        // The address is resolved on the first call and cached in localAddress, so later calls
        // reuse it without another lookup.
        if (localAddress == null)
        {
          try 
          {
            // The host name of the applet's code base is resolved through InetAddress, and the
            // bytes returned by getAddress are turned into dotted form.
            byte[] addr = InetAddress.getByName( 
                            AppState.applet.getCodeBase().getHost()).getAddress(); 
 	          // Java bytes are signed, so each one is masked with 0xff: a byte of -64 becomes 192.
 	          // Only the first four bytes are read.
 	          localAddress =    (addr[0] & 0xff) + "." 
                              + (addr[1] & 0xff) + "." 
                              + (addr[2] & 0xff) + "." 
                              + (addr[3] & 0xff);
          }
          catch ( Exception e ) {
            // Any failure during resolution, including an absent code base, falls back to the
            // loopback address, and that fallback is cached as well.
            localAddress = "127.0.0.1";
          };
        }
        
        value = new CellValue( DataType.ofString(), localAddress );
        break;       
        
        
      /********************************************************************
       * Session functions
       */
      // getSessionID
      case 32:
        try
        {
          // A failed request through comInterface is reported as CXError 26.
          String sessionID = AppState.comInterface.getSessionID();
          value = new CellValue( DataType.ofString(), sessionID );
        }
        catch ( IOException e )
        {
          throw new CXException( new CXError( 26 ) );
        }
        break;
        
        
      // sessionID
      case 33:
        try
        {
          // The result of sessionID() is not used, so this function returns CellValue.NULL; only
          // an IOException changes the outcome, which is then CXError 26.
          AppState.comInterface.sessionID();
        }
        catch ( IOException e )
        {
          throw new CXException( new CXError( 26 ) );
        }
        break;
        
        
      /********************************************************************
       * Helper functions
       */
      // sleep
      case 34:
        if ( args.length != 1 )
          throw new CXException( new CXError( 10 ) );
        
        // The interval is narrowed to int before Thread.sleep, which counts milliseconds; a
        // negative value makes Thread.sleep throw IllegalArgumentException, which propagates out
        // of execute.
        int sleepIntervall = (int)args[ 0 ].asLong();                    
        try
        {
          Thread.sleep(sleepIntervall);
        }
        catch ( InterruptedException e )
        {
          // An interruption ends the sleep early; the stack trace is printed and the call still
          // returns CellValue.NULL.
          e.printStackTrace();
        }
        
        break;
        
      // trace
      case 35:
        if ( args.length != 1 )
          throw new CXException( new CXError( 10 ) );
        
        // toString is used rather than asString, so the message is whatever CellValue.toString
        // produces.
        String msg = args[ 0 ].toString();
        // In debug mode the message goes to the debug connection instead of standard output.
        if ( AppState.debugMode )
          AppState.debugConnection.trace(msg);
        else
          System.out.println( msg );
        break;
        
      // valueOfInt
      case 36:
        if ( args.length != 1 )
          throw new CXException( new CXError( 10 ) );
        
        String valueText = args[ 0 ].asString();
        try 
        {
          // Long.parseLong accepts only an optionally signed decimal integer: "42" gives 42, while
          // "4.2" or " 42" throws and becomes CXError 11.
          longResult = Long.parseLong(valueText);
          value = new CellValue(DataType.ofLong(), new Long(longResult));
        } 
        catch ( NumberFormatException ex ) 
        {
          throw new CXException( new CXError( 11 ) );
        }
        break;
        
      // valueOfFloat
      case 37:
        if ( args.length != 1 )
          throw new CXException( new CXError( 10 ) );
        
        valueText = args[ 0 ].asString();
        try 
        {
          // Double.valueOf accepts decimal and exponent forms and ignores surrounding white space,
          // so "1e3" gives 1000.0; unparsable text becomes CXError 11. The result is always a
          // Double.
          doubleResult = Double.valueOf(valueText).doubleValue();
          value = new CellValue( DataType.ofDouble(), new Double(doubleResult) );
        } 
        catch ( NumberFormatException ex ) 
        {
          throw new CXException( new CXError( 11 ) );
        }
        break;
        
      // valueOfBool
      case 38:
        if ( args.length != 1 )
          throw new CXException( new CXError( 10 ) );
        
        // Boolean.valueOf yields true only for "true" in any letter case; every other text,
        // including "yes" or "1", gives false without an error.
        value = new CellValue( DataType.ofBoolean(), Boolean.valueOf(args[ 0 ].asString()) );
        break;
      
      // valueOfString
      case 39:
        if ( args.length != 1 )
          throw new CXException( new CXError( 10 ) );
        
        // Re-wraps the argument's asString form as a string-typed value.
        value = new CellValue( DataType.ofString(), args[ 0 ].asString() );
        break;
        
      // hex
      case 40:
        if ( args.length != 1 )
          throw new CXException( new CXError( 10 ) );
        
        // Long.toHexString writes the two's-complement bits without a sign, in lower case: 255
        // gives "ff" and -1 gives sixteen "f" characters.
        stringResult = Long.toHexString(args[ 0 ].asLong());
        value = new CellValue( DataType.ofString(), stringResult );
        break;
        
      // octal
      case 41:
        if ( args.length != 1 )
          throw new CXException( new CXError( 10 ) );
        
        // 8 gives "10"; a negative value is written from its unsigned 64-bit form.
        stringResult = Long.toOctalString(args[ 0 ].asLong());
        value = new CellValue( DataType.ofString(), stringResult );
        break;
        
      // binary
      case 42:
        if ( args.length != 1 )
          throw new CXException( new CXError( 10 ) );
        
        // 5 gives "101"; leading zeros are omitted, and -1 yields 64 ones.
        stringResult = Long.toBinaryString(args[ 0 ].asLong());
        value = new CellValue( DataType.ofString(), stringResult );
        break;
       
      // instanceOf - checks whether an object is an instance of a given type
      case 43:
        if ( args.length != 2 )
          throw new CXException( new CXError( 10 ) );
        
        // The second argument is an element-type code. It is compared with the elementType of the
        // value after toCellValue has rewrapped the raw object, and a value without a type counts
        // as no match.
        int type = (int)args[ 1 ].asLong();
        
        CellValue cv = AppState.resourceManager.toCellValue( args[ 0 ].getValue() );
        boolean instanceOf = cv.type != null && cv.type.elementType == type;
        
        value = new CellValue( DataType.ofBoolean(), new Boolean(instanceOf) );
        break;
        
      // cast - casts any type to the given one
      case 44:
        if ( args.length != 2 )
          throw new CXException( new CXError( 10 ) );
        
        type = (int)args[1].asLong();
                    
        // cast does not convert anything: it throws CXError 14 unless the value already has the
        // requested element type, and otherwise only relabels it with the variant DataType for
        // that code.
        if ( args[ 0 ].type.elementType != type )
          throw new CXException( 
            new CXError( 14 ) );
        
        value = new CellValue( DataType.ofVariant( (byte)type ), args[ 0 ].getValue());
        break;
               
      // RGBColor 
      case 45:
        if ( args.length != 3 )
          throw new CXException( new CXError( 10 ) );

        // get each component of the RGB color
        int r = (int)args[ 0 ].asLong();
        // Each channel is narrowed to int and handed to checkRange with the bounds 0 to 255 before
        // the channels are packed.
        int g = (int)args[ 1 ].asLong();
        int b = (int)args[ 2 ].asLong();
        
        // check range of each component
        AppState.resourceManager.checkRange( r, 0, 255);
        AppState.resourceManager.checkRange( g, 0, 255);
        AppState.resourceManager.checkRange( b, 0, 255);
        
        // build rgb color 
        int rgb = ((r&0xff)<<16)|((g&0xff)<<8)|((b&0xff)<<0);
        
        // Channels are packed as 0xRRGGBB: red 255, green 128 and blue 0 give (255<<16)|(128<<8)|0
        // = 16744448, which is hex FF8000. The & 0xff masks keep each channel to 8 bits.
        value = new CellValue( new DataType((byte)0, (byte)2), new RgbColor( rgb, null ));
        break;
       
      // Date 
      case 46:
        if ( args.length != 6 )
          throw new CXException( new CXError( 10 ) );
        
        year   = (int)args[ 0 ].asLong();
        month  = (int)args[ 1 ].asLong();
        day    = (int)args[ 2 ].asLong();
        hour   = (int)args[ 3 ].asLong();
        minute = (int)args[ 4 ].asLong();
        second = (int)args[ 5 ].asLong();
        
        // check range of each component
        AppState.resourceManager.checkRange( year, Integer.MIN_VALUE, Integer.MAX_VALUE );
        // The year accepts the whole int range, and the day is checked against 1..31 whatever the
        // month. The deprecated Date constructor is lenient, so a day beyond the month's length
        // rolls into the following month.
        AppState.resourceManager.checkRange( month, 1, 12 );
        AppState.resourceManager.checkRange( day, 1, 31 );
        AppState.resourceManager.checkRange( hour, 0, 23 );
        AppState.resourceManager.checkRange( minute, 0, 59 );
        AppState.resourceManager.checkRange( second, 0, 59 );
        
        // Java months start with 0
        date = new Date( year - 1900, 
                         month - 1, 
                         day, 
                         hour,
                         minute,
                         second );
        
        // The Date is built from fields in the default time zone, with the year offset by 1900 and
        // the month reduced by one as that constructor expects. It is stored in a CalendarValue
        // under the same DataType as now.
        value = new CellValue( 
                  new DataType((byte)0, (byte)3), 
                  new CalendarValue(date));
        break;
        
      // CalendarValue 
      case 47:
        if ( args.length != 1 )
          throw new CXException( new CXError( 10 ) );
                    
        // Both forms of the single argument are read up front: the long form serves as a
        // millisecond timestamp, and the string form is checked for a 14-character stamp.
        long millis = args[0].asLong();
        String timestamp = args[0].asString();
        // A string of exactly 14 characters is split by position: 0-3 year, 4-5 month, 6-7 day,
        // 8-9 hour, 10-11 minute, 12-13 second. Integer.parseInt on a slice that is not numeric
        // throws NumberFormatException, which this case lets propagate.
        if ( timestamp.length() == 14 )
        {
           int syear   = Integer.parseInt(timestamp.substring( 0, 4 ));
           int smonth  = Integer.parseInt(timestamp.substring( 4, 6 ));
           smonth--; // Java months start with 0
           int sday    = Integer.parseInt(timestamp.substring( 6, 8 ));
           int shour = Integer.parseInt(timestamp.substring( 8, 10 ));
           int sminute = Integer.parseInt(timestamp.substring( 10, 12 ));
           int ssecond = Integer.parseInt(timestamp.substring( 12, 14 ));
           
           // Create new date
           date = new Date( syear - 1900, 
                            smonth, 
                            sday, 
                            shour,
                            sminute,
                            ssecond );
           // build new cal value 
           value = new CellValue( 
                    new DataType((byte)0, (byte)3), 
                    new CalendarValue(date));
        }
        else
        {
          // A string of any other length is treated as milliseconds since the epoch and read by
          // the Date(long) constructor.
          value = new CellValue( 
                  new DataType((byte)0, (byte)3), 
                  new CalendarValue(new Date(millis)));                   
        } 
        break;
       
      // List 
      case 48:
        // Each call returns a new, empty Vector-backed list under variant code 1, the code the
        // other list-returning cases also use.
        value = new CellValue( 
            DataType.ofVariant((byte)1), 
            new ListWrapper(new Vector()));
        break;
          
      // Map 
      case 49:
        // Each call returns a new, empty Hashtable inside a MapValue under variant code 30, the
        // same code namedObjects uses.
        value = new CellValue( 
              DataType.ofVariant((byte)30), 
              new MapValue(new Hashtable()));
        break;
      
      // resetSequence
      case 50:
        if ( args.length != 1 )
          throw new CXException( new CXError( 10 ) );

        String sequenceName = args[0].asString();
        // resetSequence has no result; the named sequence is passed to resourceManager.reset.
        AppState.resourceManager.reset( sequenceName );
        break;
        
      // maximum value of a column
      case 51:
        if ( args.length != 2 )
          throw new CXException( new CXError( 10 ) );
        
        String autoincTable = args[0].asString();
        String autoincField = args[1].asString();
        
        ReadDBCol[] cols = new ReadDBCol[1];
        // The select asks for one computed column, MAX of the given field, built by string
        // concatenation; the null arguments leave out the remaining select options.
        cols[0] = new ReadDBCol((byte) -1, "MAX(" + autoincField + ")");
        ResultSet rs = AppState.resourceManager.select(AppState.applet, 
                    AppState.registry, 
                    cols, 
                    autoincTable, 
                    null, null, null, null, null);

        try
        {
          // Exactly one row with one column is expected; any other shape raises CXError 26.
          if ( rs.getRowCount() != 1 )
            throw new CXException( new CXError( 26 ) );
                    
          Vector row = rs.getRow( 0 );
          if ( row.size() != 1 )
            throw new CXException( new CXError( 26 ) );
          // The cell is read through toString and parsed as a long; a non-numeric cell falls into
          // the NumberFormatException branch and yields 0.
          long idValue = Long.parseLong( row.elementAt( 0 ).toString() );
          value = new CellValue( DataType.ofLong(), new Long( idValue ) );
        }
        catch( NumberFormatException ex )
        {
          value = new CellValue(DataType.ofLong(), new Long(0));
        }
                    
        // freeResult runs after both the normal path and the NumberFormatException path.
        rs.freeResult();
        break;
        
      // assert
      case 52:
        if ( args.length != 2 )
          throw new CXException( new CXError( 10 ) );
        
        // Both arguments are passed to Assertion.check as strings, and this function returns
        // CellValue.NULL.
        Assertion.check( args[ 0 ].asString(), args[ 1 ].asString() );
        break;
        
      // matchString
      case 53:
        if ( args.length != 4 )
          throw new CXException( new CXError( 10 ) );
        
        String matchString    = args[ 0 ].asString();
        String matchTokens    = args[ 1 ].asString();
        String matchCaseSensitive = args[ 2 ].asString();
        String matchSimpleCmp = args[ 3 ].asString();

        // The case-sensitivity and simple-compare flags are passed to StringMatcher as their
        // string forms, not as booleans.
        boolean match = StringMatcher.matches(
                            matchString, 
                            matchTokens, 
                            matchCaseSensitive, 
                            matchSimpleCmp );
        value = new CellValue( DataType.ofBoolean(), new Boolean(match) );
        break;
        
      // checks if the input value is in a given number range
      case 54:
        if ( args.length != 3 )
          throw new CXException( new CXError( 10 ) );

        String rangeValue = args[ 0 ].asString();
        // The bounds are narrowed to int while the tested value is parsed as a long, and both
        // bounds are inclusive: "5" or "10" with 1 and 10 gives true, "11" gives false.
        int rangeFrom = (int)args[ 1 ].asLong();
        int rangeTo = (int)args[ 2 ].asLong();

        boolean rangeOk = false;
        
        try
        {
          // parseLong rejects decimals and surrounding white space, so "5.0" or "abc" gives false
          // rather than an error.
          long rangeValueL = Long.parseLong( rangeValue );
          if ( rangeValueL >= rangeFrom && rangeValueL <= rangeTo )
          { 
            rangeOk = true; 
          }
        }
        catch ( NumberFormatException e )
        {
          rangeOk = false;
        }
        value = new CellValue( DataType.ofBoolean(), new Boolean(rangeOk) );
        break;

      // checks if the input value is a string within a given length range
      case 55:
        if ( args.length != 3 )
          throw new CXException( new CXError( 10 ) );

        String lengthValue = args[ 0 ].asString();
        int lengthFrom = (int)args[ 1 ].asLong();
        int lengthTo = (int)args[ 2 ].asLong();

        boolean lengthOk = false;
        
        // The value is first tried as a double, and its length is tested only when that parse
        // fails, so a numeric text such as "123" yields false whatever the bounds are.
        try
        {
          double lengthValueD = Double.valueOf( lengthValue ).doubleValue();
        }
        catch ( NumberFormatException e )
        {
          int strLen = lengthValue.length();
          // Both length bounds are inclusive: "abc" with 1 and 5 gives true, with 4 and 5 false.
          if ( strLen >= lengthFrom && strLen <= lengthTo )
          { 
            lengthOk = true; 
          }
        }
        value = new CellValue( DataType.ofBoolean(), new Boolean(lengthOk) );
        break;

      // checks if the input value is an Email address
      case 56:
        if ( args.length != 1 )
          throw new CXException( new CXError( 10 ) );

        String emailValue = args[ 0 ].asString();
        boolean emailOk = true;
        
        // Only the first "@" and the first "." anywhere in the text are located, and that dot may
        // lie before or after the "@".
        int atValue = emailValue.indexOf("@");
        int dotValue = emailValue.indexOf(".");
        // The tests run left to right with short-circuit or, which keeps the charAt calls in
        // range. atValue == 0 is ruled out before atValue - 1 is read, and "@" in the last
        // position is ruled out before atValue + 1 is read. An empty text stops at the first test
        // because indexOf returns -1.
        if ( atValue == -1 || atValue == 0 || atValue == emailValue.length() - 1
            || emailValue.charAt(atValue - 1) == '.'
            || emailValue.charAt(atValue + 1) == '.'
            || dotValue == -1
            || emailValue.charAt(emailValue.length() - 1) == '.'
            || emailValue.charAt(0) == '.'
            || emailValue.indexOf(" ", 0) != -1 )
         { 
           // The text is rejected for a missing "@" or one at either end, a dot directly beside
           // the "@", no dot at all, a leading or trailing dot, or any space.
           emailOk = false; 
         }
        value = new CellValue( DataType.ofBoolean(), new Boolean(emailOk) );
        break;

      // adds a cookie
      case 57:
        if ( args.length != 2 )
          throw new CXException( new CXError( 10 ) );

        String cookieName = args[ 0 ].asString();
        String cookieValue = args[ 1 ].asString();
        
        // Name and value are URL-encoded as UTF-8 so that "&" or "=" inside them does not split
        // the query; a reply of exactly "1" counts as success.
        try
        {
          // add cookie
          String res = AppState.comInterface.sendRequest(
                          "cx.php?action=setCookie"
                            + "&name=" + URLEncoder.encode( cookieName, "UTF-8" )
                            + "&value=" + URLEncoder.encode( cookieValue, "UTF-8" ), 
                          null, false );
                
          // store adding result
          boolean ok = res.equals( "1" );
          value = new CellValue( DataType.ofBoolean(), new Boolean(ok) );
        }
        catch ( Exception e )
        {
          // Any failure, including a null reply, is printed and reported as false rather than as a
          // CXException.
          e.printStackTrace();
          value = new CellValue( DataType.ofBoolean(), Boolean.FALSE );
        }
        break;
     
      // reads a cookievalue
      case 58:
        if ( args.length != 1 )
          throw new CXException( new CXError( 10 ) );

        cookieName = args[ 0 ].asString();
        
        // The reply text is returned as the cookie value without further parsing.
        try
        {
          // read cookie
          String res = AppState.comInterface.sendRequest(
                          "cx.php?action=getCookie"
                            + "&name=" + URLEncoder.encode( cookieName, "UTF-8" ), 
                          null, false );
                
          // store cookie 
          value = new CellValue( DataType.ofString(), res );
        }
        catch ( Exception e )
        {
          // On failure the stack trace is printed and value stays CellValue.NULL.
          e.printStackTrace();
        }
        break;
      
      // Load page
      case 59:
        if ( args.length != 1 )
          throw new CXException( new CXError( 10 ) );

        String newPage = args[ 0 ].asString();
        // Opening a page is delegated to pageLoader, and no result is returned; destroying a page
        // below works the same way.
        AppState.pageLoader.openPageByName( newPage );                    
        break;
        
      // Destroy page
      case 60:
        if ( args.length != 1 )
          throw new CXException( new CXError( 10 ) );

        // index is the variable declared in the charAt case; the shared switch scope makes it
        // visible here, but it must be assigned again before use.
        index = (int)args[ 0 ].asLong();
        AppState.pageLoader.destroyPage( index );                    
        break;
        
      // Send mail 
      case 61:
        if ( args.length != 3 )
          throw new CXException( new CXError( 10 ) );

        String receiver = args[ 0 ].asString();
        String subject = args[ 1 ].asString();
        String message = args[ 2 ].asString();
     
        boolean mailOk = false;
                   
        // Each field goes through comInterface.numerize before it is appended to the query. mailOk
        // becomes true only on a reply of exactly "1", and any exception leaves it false.
        try
        {
          // send mail
          String res = AppState.comInterface.sendRequest(
                          "cx.php?action=sendMail"
                            + "&receiver=" + AppState.comInterface.numerize(receiver)               
                            + "&subject=" + AppState.comInterface.numerize(subject)
                            + "&message=" + AppState.comInterface.numerize(message), 
                          null, false );
                
          // store mail sending result
          if ( res.equals( "1" ) )
          {
            mailOk = true;
          }
        }
        catch ( Exception e )
        {
          e.printStackTrace();
        }
        
        value = new CellValue( DataType.ofBoolean(), new Boolean(mailOk) );
        break;
     
      // Send mail including additional headers
      case 62:
        if ( args.length != 4 )
          throw new CXException( new CXError( 10 ) );

        // Sends the same request as the three-argument form, plus an additionalHeaders parameter.
        receiver = args[ 0 ].asString();
        subject = args[ 1 ].asString();
        message = args[ 2 ].asString();
        String additionalHeaders = args[ 3 ].asString();
     
        mailOk = false;
                   
        try
        {
          // send mail
          String res = AppState.comInterface.sendRequest(
                          "cx.php?action=sendMail"
                            + "&receiver=" + AppState.comInterface.numerize(receiver)               
                            + "&subject=" + AppState.comInterface.numerize(subject)
                            + "&message=" + AppState.comInterface.numerize(message)
                            + "&additionalHeaders=" + AppState.comInterface.numerize(additionalHeaders), 
                          null, false );
                
          // store mail sending result
          if ( res.equals( "1" ) )
          {
            mailOk = true;
          }
        }
        catch ( Exception e )
        {
          e.printStackTrace();
        }
        
        value = new CellValue( DataType.ofBoolean(), new Boolean(mailOk) );
        break;
        
      // Search
      case 63:
        if ( args.length != 1 )
          throw new CXException( new CXError( 10 ) );

        String searchString = args[ 0 ].asString();
        // The search text is trimmed first, so text made only of white space returns an empty list
        // without sending a request.
        searchString = searchString.trim();
        Vector resultList = new Vector();
                                                         
        // do nothing if search string is empty
        if ( !( searchString.length() > 0 ) )
        {
          // sorry, no results
        } 
        else 
        {
          // prepare page name string for the request 
          StringBuffer pageNames = new StringBuffer();
          // Each page id gets the suffix "_size.html" and the names are joined by single spaces,
          // so ids a and b give "a_size.html b_size.html".
          int pageCount = AppState.pageLoader.pageIds.length;
          for ( int i = 0; i < pageCount; i++ )
          {
            pageNames.append( AppState.pageLoader.pageIds[i] );
            pageNames.append( "_size.html" );
            if ( i < pageCount - 1 )
            {
              pageNames.append( " " );
            }
          }
          
          try
          {
            // send search request
            String res = AppState.comInterface.sendRequest(
                            "cx.php?action=search"
                              + "&searchString=" + AppState.comInterface.numerize(searchString)
                              + "&pages=" + AppState.comInterface.numerize(pageNames.toString()),
                            null, false );

            // fill resultlist
            StringTokenizer st = new StringTokenizer( res, "\n" );
            // The reply is split on newlines, with blank lines skipped by StringTokenizer, and
            // each token is parsed with Integer.parseInt and stored as a Long. A token that fails
            // to parse ends the loop in the catch, and the entries added so far are kept.
            while ( st.hasMoreTokens() )
            {
              resultList.addElement( new Long( Integer.parseInt(st.nextToken()) ) );
            }
          }
          catch ( Exception e )
          {
            e.printStackTrace();
          }
        }
          
        // return result as List
        value = new CellValue( DataType.ofVariant((byte)1), new ListWrapper(resultList) );
        break;
             
      // ---------------------------------------------------------------
      //  IO functions (no front-end related)
      // ---------------------------------------------------------------
      
      // open for reading
      case 64:
        if ( args.length != 1 )
          throw new CXException( new CXError( 10 ) );
        
        String path = args[ 0 ].asString();
        
        try
        {
          // The whole file is fetched in one readFile request when the handle is opened; later
          // reads come from this in-memory copy and send no further requests.
          final String content = AppState.comInterface.sendRequest(
                                "cx.php?action=readFile&path=" + URLEncoder.encode( path, "UTF-8" ),
                                null, false );
          
          // allocate new IO handle
          final Long alloc = allocateHandle();
          // The entry is registered only after the request has succeeded, so a failed read leaves
          // nothing in handles.
          handles.put( alloc, new Connection()
          {
             // make reading from the input stream possible, in the encoding the write side uses
             private InputStream input = new ByteArrayInputStream( content.getBytes() );
             private DataInputStream data = new DataInputStream( input );
             // data and reader wrap the same ByteArrayInputStream, and BufferedReader reads ahead
             // in blocks. After a readLine, byte-level reads therefore continue past everything
             // the reader has buffered, not right after the returned line.
             private BufferedReader reader = new BufferedReader( new InputStreamReader( input ) );
             
             public DataInputStream getInput() throws IOException
             {
               return data;
             }
             
             public DataOutputStream getOutput() throws IOException
             {
               // getOutput and writeLine throw IOException, which the calling cases turn into
               // CXError 28.
               throw new IOException( "read only" );
             }
             
             public String readLine() throws IOException
             {
               return reader.readLine();
             }
             
             public void writeLine( String line ) throws IOException
             {
               throw new IOException( "read only" );
             }
             
             // close
             public void close() throws CXException, IOException
             {
               // Closing only drops the buffers; nothing is sent to the server.
               input = null;
               data = null;
               reader = null;
             }
          } );
          value = new CellValue( DataType.ofLong(), alloc );
        }
        catch ( IOException ex )
        {
          throw new CXException( new CXError( 28, ex.getMessage() ) );
        }
        break;
        
        
      // open for writing 
      case 65:
        if ( args.length != 2 )
          throw new CXException( new CXError( 10 ) );
        
        final String name = args[ 0 ].asString();
        // The append flag goes into the query as the text "true" or "false" when the handle is
        // closed.
        final boolean append = args[ 1 ].asBoolean();
        
        // allocate new IO handle
        final Long alloc = allocateHandle();
        // No request is made when the handle is opened, so nothing after the arity check here
        // throws and the case needs no try block.
        handles.put( alloc, new Connection()
        {
           private ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
           private DataOutputStream dataOut = new DataOutputStream( byteOut );
           // dataOut writes straight into byteOut, while writer keeps its text in an internal
           // buffer until flushed. Interleaved byte writes and writeLine calls can therefore reach
           // byteOut in a different order than they were issued.
           private PrintWriter writer = new PrintWriter( byteOut );
           
           public DataInputStream getInput() throws IOException
           {
             throw new IOException( "write only" );
           }
           
           public DataOutputStream getOutput() throws IOException
           {
             return dataOut;
           }
           
           public String readLine() throws IOException
           {
             throw new IOException( "write only" );
           }
           
           public void writeLine( String line ) throws IOException
           {
             // Lines are not flushed here; they reach byteOut when close flushes the writer.
             writer.println( line );
           }
           
           // close
           public void close() throws CXException, IOException
           {
             // store file
             writer.flush();
             // writer is flushed first so its buffered text is in byteOut. toString then decodes
             // the whole buffer with the platform default charset, and the result is sent as the
             // body of the writeFile request.
             AppState.comInterface.sendRequest(
                                "cx.php?action=writeFile"
                                  + "&path=" + URLEncoder.encode( name, "UTF-8" )
                                  + "&append=" + append,  
                                byteOut.toString(), false );
             
             // After the request the buffers are released.
             byteOut = null;
             dataOut = null;
             writer = null;
           }
        } );
        value = new CellValue( DataType.ofLong(), alloc );
    
        break;
        
        
      // close
      case 66:
        if ( args.length != 1 )
          throw new CXException( new CXError( 10 ) );
        
        Long handleToClose = new Long(args[ 0 ].asLong());
        Connection connection = getHandle( handleToClose );
        // The handle is removed before close is attempted, so even a close that throws frees the
        // id for allocateHandle. An unknown id throws from getHandle first and removes nothing.
        handles.remove( handleToClose );
        try
        {
          connection.close();
        }
        catch ( Exception ex )
        {
          throw new CXException( new CXError( 28, ex.getMessage() ) );
        }
        break;
        
        
      // readLine
      case 67:
        if ( args.length != 1 )
          throw new CXException( new CXError( 10 ) );
        
        Long handleToRead = new Long(args[ 0 ].asLong());
        try
        {
          String line = getHandle( handleToRead ).readLine();
          Object lineValue = line;
          // At end of input readLine returns null, which becomes CellValue.NULL stored inside a
          // string-typed value.
          if ( line == null )
            lineValue = CellValue.NULL;
          value = new CellValue( DataType.ofString(), lineValue );
        }
        catch ( IOException ex )
        {
          throw new CXException( new CXError( 28, ex.getMessage() ) );
        }
    
        break;
        
        
      // writeLine
      case 68:
        if ( args.length != 2 )
          throw new CXException( new CXError( 10 ) );
        
        Long handleToWrite = new Long(args[ 0 ].asLong());
        String lineText = args[ 1 ].asString();
        try
        {
          // Whether the line is sent at once depends on the connection: BaseConnection.writeLine
          // flushes each line, while the server-file writer waits for close.
          getHandle( handleToWrite ).writeLine( lineText );
        }
        catch ( IOException ex )
        {
          throw new CXException( new CXError( 28, ex.getMessage() ) );
        }
    
        break;
        
        
      // explode
      case 69: 
        if ( args.length != 2 )
          throw new CXException( new CXError( 10 ) );
                    
        String explodeText = args[ 0 ].asString();
        String delims = args[ 1 ].asString();
        Vector exploded = new Vector();
        
        // The second argument is a set of delimiter characters, not a single separator, and
        // StringTokenizer skips empty tokens, so "a,,b;c" with ",;" gives [a, b, c].
        StringTokenizer eTokenizer = new StringTokenizer( explodeText, delims, false );
        while ( eTokenizer.hasMoreTokens() )
        {
          exploded.addElement( eTokenizer.nextToken() );
        }
        value = new CellValue( DataType.ofVariant((byte)1), new ListWrapper(exploded) );
        break;
        
        
      // dateStr
      case 70:
        if ( args.length != 2 )
          throw new CXException( new CXError( 10 ) );
                    
        Object val = args[ 0 ].getValue();
        String pattern = args[ 1 ].asString();
        
        CalendarValue calValue;
        // A CalendarValue is used as it is and a Date is wrapped. Anything else is parsed from its
        // string form with the same pattern that is later set on the result.
        if ( val instanceof CalendarValue )
        {
          calValue = (CalendarValue)val;
        }
        else if ( val instanceof Date )
        {
          calValue = new CalendarValue( (Date)val );
        }
        else
        {
          // try to parse a date from a string
          String str = args[ 0 ].asString();
          try
          {
            // SimpleDateFormat.parse may stop before the end of the text once the pattern is
            // matched. An invalid pattern or unparsable text becomes CXError 11 carrying the
            // exception's message.
            SimpleDateFormat sdf = new SimpleDateFormat( pattern );
            Date finalDate = sdf.parse( str );
            calValue = new CalendarValue( finalDate );
          }
          catch ( Exception e )
          {
            throw new CXException( new CXError( 11, e.getMessage() ) );
          }
        }
        
        // set the given pattern and return
        calValue.pattern = pattern;
        // All three branches lead here, so the pattern is set on the CalendarValue whichever way
        // it was obtained; the result carries variant code 3.
        value = new CellValue( DataType.ofVariant((byte)3), calValue );
        break;
        
        
      // prepare upload
      case 71:
        if ( args.length != 4 )
          throw new CXException( new CXError( 10 ) );
        
        String destFolder = args[ 0 ].asString();
                    
        // destFile may be empty
        String destFile = "";
        // A NULL destination file becomes an empty query parameter.
        if (!args[ 1 ].isNull() )
            destFile = args[ 1 ].asString();

        // maxsize may be empty
        String maxsize = "";
        // A NULL maxsize, or one that is zero or negative, is also sent as an empty parameter.
        if (!args[ 2 ].isNull() )
        {
            long ms = args[ 2 ].asLong();
            if ( ms > 0)
                maxsize = "" + ms;
        }
        
        String title = args[ 3 ].asString();
                    
        // build request string
        StringBuffer request = new StringBuffer("cx.php?action=uploadPrepare");
        request.append("&destFolder=");
        // Folder, file name and title are URL-encoded as UTF-8, while maxsize is appended as it is
        // because it holds only digits or nothing.
        request.append(URLEncoder.encode(destFolder, StandardCharsets.UTF_8));
        request.append("&destFile=");
        request.append(URLEncoder.encode(destFile, StandardCharsets.UTF_8));
        request.append("&maxsize=");
        request.append(maxsize);
        request.append("&title=");
        request.append(URLEncoder.encode(title, StandardCharsets.UTF_8));
       
        // open the request in the "control" target
        AppState.pageLoader.openUrl(request.toString(), "control");
        break;
        
        
      // closeDialog
      case 72:
        if ( args.length != 1 )
          throw new CXException( new CXError( 10 ) );
                    
        String dialogTitle = args[ 0 ].asString();
        
        // A title with no entry in openDialogs is ignored without an error.
        if ( AppState.openDialogs.containsKey( dialogTitle ) )
        {
            final WindowHost dialog = 
              (WindowHost)AppState.openDialogs.get( dialogTitle );
            // Hiding is posted through PageLoader.onEventThread so the Swing change runs on the
            // event thread; dialog is declared final so the Runnable can capture it.
            PageLoader.onEventThread( new Runnable()
            {
              public void run()
              {
                dialog.setVisible( false );
              }
            } );
        }
        break;
        
        
      // showDialog
      case 73:
        if ( args.length != 1 )
          throw new CXException( new CXError( 10 ) );
                    
        dialogTitle = args[ 0 ].asString();
        
        if ( AppState.openDialogs.containsKey( dialogTitle ) )
        {
            WindowHost dialog = 
              (WindowHost)AppState.openDialogs.get( dialogTitle );
            // Unlike closeDialog, toFront is called directly on the calling thread.
            dialog.toFront();
        }
        break;
        
        
      // namedObject
      case 74:
        if ( args.length != 1 )
          throw new CXException( new CXError( 10 ) );
                    
        String namedObjectKey = args[ 0 ].asString();                    
                    
        String namedObjectValue = "";
        // A missing key yields an empty string, and a present value is returned through its
        // toString form.
        if ( AppState.namedObjects.containsKey( namedObjectKey ) )
        {
            Object namedObject = AppState.namedObjects.get( namedObjectKey );
            namedObjectValue = namedObject.toString();            
        }
        value = new CellValue( DataType.ofString(), namedObjectValue );
        break;
        
        
      // namedObjects
      case 75:
        // Returns AppState.namedObjects wrapped in a MapValue under variant code 30, with no arity
        // check.
        value = new CellValue( DataType.ofVariant((byte)30), new MapValue(AppState.namedObjects));
        break;
        
      
      // rowCount
      case 76:
        if ( args.length != 1 )
          throw new CXException( new CXError( 10 ) );
        
        String rowTable = args[ 0 ].asString();
                    
        cols = new ReadDBCol[1];
        // Runs the same single-column select as the maximum case, here with COUNT(*). One row with
        // one column is required, a non-numeric cell gives 0, and freeResult runs after either
        // outcome.
        cols[0] = new ReadDBCol((byte) -1, "COUNT(*)");
        rs = AppState.resourceManager.select(AppState.applet, 
                    AppState.registry, 
                    cols, 
                    rowTable, 
                    null, null, null, null, null);
        try
        {
          if ( rs.getRowCount() != 1 )
            throw new CXException( new CXError( 26 ) );
                    
          Vector row = rs.getRow( 0 );
          if ( row.size() != 1 )
            throw new CXException( new CXError( 26 ) );
          long rowCount = Long.parseLong( row.elementAt( 0 ).toString() );
          value = new CellValue( DataType.ofLong(), new Long( rowCount ) );
        }
        catch( NumberFormatException ex )
        {
          value = new CellValue(DataType.ofLong(), new Long(0));
        }
                    
        rs.freeResult();
        break;
        
      // join
      case 77:
        if ( args.length != 2 )
          throw new CXException( new CXError( 10 ) );

        ListWrapper lw = args[ 0 ].asArray();
        // A NULL delimiter joins with nothing. Elements are converted with String.valueOf, so a
        // null element appears as "null".
        String delim = args[ 1 ].isNull() ? "" : args[ 1 ].asString(); 
        
        StringBuffer output = new StringBuffer();
        for (int i=0; i<lw.items.size(); i++)
        {
          output.append(String.valueOf(lw.items.elementAt( i )));
          // The delimiter goes only between elements, so [1, 2, 3] with "-" gives "1-2-3" and an
          // empty list gives an empty string.
          if (i<lw.items.size()-1)
          {
            output.append(delim);
          }
        }
        value = new CellValue( DataType.ofString(), output.toString() );
        
        break;
        
      // ---------------------------------------------------------------
      //   Networking
      // ---------------------------------------------------------------
      
      // open socket
      case 78:
        if ( args.length != 2 )
          throw new CXException( new CXError( 10 ) );
        
        final String host = args[ 0 ].asString();
        // The port is narrowed to int; a port outside 0..65535 makes the Socket constructor throw
        // IllegalArgumentException, which the catch below turns into CXError 28.
        final int port = (int)args[ 1 ].asLong();
        
        try
        {
          // allocate new IO handle
          final Long socketHandle = allocateHandle();
          // BaseConnection supplies the stream fields and the shared line methods; its constructor
          // ignores the tag argument, so null is passed.
          handles.put( socketHandle, new BaseConnection(this, null)
          {
             // Field initializers and instance initializer blocks run in the order written, so the
             // socket is connected before the block below reads its streams. A failed connect
             // throws out of the anonymous class creation before handles.put runs, so no handle is
             // registered.
             private Socket socket = new Socket( host, port );
             
             {
               InputStream in = socket.getInputStream();
               OutputStream out = socket.getOutputStream();
               
               // no timeout for the socket
               socket.setSoTimeout( 0 );
               // A timeout of 0 makes reads block until data or end of stream arrives, and
               // setTcpNoDelay turns off Nagle's algorithm so small writes go out without waiting
               // to be combined.
               socket.setTcpNoDelay( true );
               
               input = new DataInputStream( in );
               // input and reader share one socket stream and the BufferedReader reads ahead, so
               // mixing line reads and byte reads on a socket handle can skip bytes the reader has
               // already buffered.
               reader = new BufferedReader( new InputStreamReader( in ) );
               output = new DataOutputStream( out );
               // writer wraps the raw socket stream, and BaseConnection.writeLine flushes after
               // each line, so each line goes out as soon as it is written.
               writer = new PrintWriter( out );
             }
                   
             // close
             public void close() throws CXException, IOException
             {
               // Closing the socket also closes its input and output streams.
               socket.close();
             }
          } );
          
          value = new CellValue( DataType.ofLong(), socketHandle );
        }
            
        catch ( Exception ex )
        {
          throw new CXException( new CXError( 28, ex.getMessage() ) );
        }
        break;
        
      // readByte
      case 79:
        if ( args.length != 1 )
          throw new CXException( new CXError( 10 ) );
        
        Long inputHandle = new Long(args[ 0 ].asLong());
        try
        {
          // DataInputStream reads big-endian and signed values, so a byte 0xFF comes back as -1.
          // End of stream throws EOFException, an IOException, which is reported as CXError 28, as
          // is a read or write attempt on a one-way connection.
          long inputValue = getHandle( inputHandle ).getInput().readByte();
          value = new CellValue( DataType.ofLong(), new Long(inputValue) );
        }
        catch ( IOException ex )
        {
          throw new CXException( new CXError( 28, ex.getMessage() ) );
        }
        break;
        
      // readShort
      case 80:
        if ( args.length != 1 )
          throw new CXException( new CXError( 10 ) );
        
        inputHandle = new Long(args[ 0 ].asLong());
        try
        {
          // Reads two bytes, big-endian and signed, so bytes 0x01 0x02 give 258.
          long inputValue = getHandle( inputHandle ).getInput().readShort();
          value = new CellValue( DataType.ofLong(), new Long(inputValue) );
        }
        catch ( IOException ex )
        {
          throw new CXException( new CXError( 28, ex.getMessage() ) );
        }
        break;
        
      // readInt
      case 81:
        if ( args.length != 1 )
          throw new CXException( new CXError( 10 ) );
        
        inputHandle = new Long(args[ 0 ].asLong());
        try
        {
          // Reads four bytes big-endian, and the int is widened to a long for the result.
          long inputValue = getHandle( inputHandle ).getInput().readInt();
          value = new CellValue( DataType.ofLong(), new Long(inputValue) );
        }
        catch ( IOException ex )
        {
          throw new CXException( new CXError( 28, ex.getMessage() ) );
        }
        break;
        
      // readLong
      case 82:
        if ( args.length != 1 )
          throw new CXException( new CXError( 10 ) );
        
        inputHandle = new Long(args[ 0 ].asLong());
        try
        {
          // Reads eight bytes big-endian and returns them as they are.
          long inputValue = getHandle( inputHandle ).getInput().readLong();
          value = new CellValue( DataType.ofLong(), new Long(inputValue) );
        }
        catch ( IOException ex )
        {
          throw new CXException( new CXError( 28, ex.getMessage() ) );
        }
        break;
        
      // readDouble
      case 83:
        if ( args.length != 1 )
          throw new CXException( new CXError( 10 ) );
        
        inputHandle = new Long(args[ 0 ].asLong());
        try
        {
          // Reads eight bytes in IEEE 754 double format.
          double inpDouble = getHandle( inputHandle ).getInput().readDouble();
          value = new CellValue( DataType.ofDouble(), new Double(inpDouble) );
        }
        catch ( IOException ex )
        {
          throw new CXException( new CXError( 28, ex.getMessage() ) );
        }
        break;
        
      // readFloat
      case 84:
        if ( args.length != 1 )
          throw new CXException( new CXError( 10 ) );
        
        inputHandle = new Long(args[ 0 ].asLong());
        try
        {
          // Reads four bytes as a float and widens them to double, so 0.1f comes back as about
          // 0.10000000149.
          double inpDouble = getHandle( inputHandle ).getInput().readFloat();
          value = new CellValue( DataType.ofDouble(), new Double(inpDouble) );
        }
        catch ( IOException ex )
        {
          throw new CXException( new CXError( 28, ex.getMessage() ) );
        }
        break;
        
      // readString
      case 85:
        if ( args.length != 1 )
          throw new CXException( new CXError( 10 ) );
        
        inputHandle = new Long(args[ 0 ].asLong());
        try
        {
          // readUTF expects a two-byte length followed by that many bytes of modified UTF-8, which
          // is the format writeString produces.
          String utfStr = getHandle( inputHandle ).getInput().readUTF();
          value = new CellValue( DataType.ofString(), utfStr );
        }
        catch ( IOException ex )
        {
          throw new CXException( new CXError( 28, ex.getMessage() ) );
        }
        break;
        
      // readBool
      case 86:
        if ( args.length != 1 )
          throw new CXException( new CXError( 10 ) );
        
        inputHandle = new Long(args[ 0 ].asLong());
        try
        {
          // Reads one byte, and any nonzero value counts as true.
          boolean inpBool = getHandle( inputHandle ).getInput().readBoolean();
          value = new CellValue( DataType.ofBoolean(), new Boolean(inpBool) );
        }
        catch ( IOException ex )
        {
          throw new CXException( new CXError( 28, ex.getMessage() ) );
        }
        break;
       
        
      // writeByte
      case 87:
        if ( args.length != 2 )
          throw new CXException( new CXError( 10 ) );
        
        Long outputHandle = new Long(args[ 0 ].asLong());
        int byteValue = (int)args[ 1 ].asLong();
        try
        {
          // writeByte emits only the low 8 bits, so 300 is written as 44.
          getHandle( outputHandle ).getOutput().writeByte( byteValue );
        }
        catch ( IOException ex )
        {
          throw new CXException( new CXError( 28, ex.getMessage() ) );
        }
        break;
        
      // writeShort
      case 88:
        if ( args.length != 2 )
          throw new CXException( new CXError( 10 ) );
        
        outputHandle = new Long(args[ 0 ].asLong());
        int shortValue = (int)args[ 1 ].asLong();
        try
        {
          // Only the low 16 bits are written, big-endian, so 70000 becomes 4464.
          getHandle( outputHandle ).getOutput().writeShort( shortValue );
        }
        catch ( IOException ex )
        {
          throw new CXException( new CXError( 28, ex.getMessage() ) );
        }
        break;
        
      // writeInt
      case 89:
        if ( args.length != 2 )
          throw new CXException( new CXError( 10 ) );
        
        outputHandle = new Long(args[ 0 ].asLong());
        // The long is narrowed to int before writeInt, so values beyond the int range wrap.
        int intValue = (int)args[ 1 ].asLong();
        try
        {
          getHandle( outputHandle ).getOutput().writeInt( intValue );
        }
        catch ( IOException ex )
        {
          throw new CXException( new CXError( 28, ex.getMessage() ) );
        }
        break;
        
      // writeLong
      case 90:
        if ( args.length != 2 )
          throw new CXException( new CXError( 10 ) );
        
        outputHandle = new Long(args[ 0 ].asLong());
        long longValue = args[ 1 ].asLong();
        try
        {
          // Writes eight bytes big-endian, the counterpart of readLong.
          getHandle( outputHandle ).getOutput().writeLong( longValue );
        }
        catch ( IOException ex )
        {
          throw new CXException( new CXError( 28, ex.getMessage() ) );
        }
        break;
        
      // writeDouble
      case 91:
        if ( args.length != 2 )
          throw new CXException( new CXError( 10 ) );
        
        outputHandle = new Long(args[ 0 ].asLong());
        double doubleValue = args[ 1 ].asDouble();
        try
        {
          getHandle( outputHandle ).getOutput().writeDouble( doubleValue );
        }
        catch ( IOException ex )
        {
          throw new CXException( new CXError( 28, ex.getMessage() ) );
        }
        break;
        
      // writeFloat
      case 92:
        if ( args.length != 2 )
          throw new CXException( new CXError( 10 ) );
        
        outputHandle = new Long(args[ 0 ].asLong());
        // Narrowing to float loses precision, so 0.1 is written as the float nearest to it.
        float floatValue = (float)args[ 1 ].asDouble();
        try
        {
          getHandle( outputHandle ).getOutput().writeFloat( floatValue );
        }
        catch ( IOException ex )
        {
          throw new CXException( new CXError( 28, ex.getMessage() ) );
        }
        break;
        
      // writeString
      case 93:
        if ( args.length != 2 )
          throw new CXException( new CXError( 10 ) );
                    
        outputHandle = new Long(args[ 0 ].asLong());
        String stringValue = args[ 1 ].asString();
        try
        {
          // writeUTF prefixes a two-byte length, so a string whose encoded form exceeds 65535
          // bytes throws UTFDataFormatException, which is reported as CXError 28.
          getHandle( outputHandle ).getOutput().writeUTF( stringValue );
        }
        catch ( IOException ex )
        {
          throw new CXException( new CXError( 28, ex.getMessage() ) );
        }
        break;
        
      // writeBool
      case 94:
        if ( args.length != 2 )
          throw new CXException( new CXError( 10 ) );
        
        outputHandle = new Long(args[ 0 ].asLong());
        boolean booleanValue = args[ 1 ].asBoolean();
        try
        {
          // Writes one byte: 1 for true and 0 for false.
          getHandle( outputHandle ).getOutput().writeBoolean( booleanValue );
        }
        catch ( IOException ex )
        {
          throw new CXException( new CXError( 28, ex.getMessage() ) );
        }
        break;
       
      // open URL
      case 95:
        if ( args.length != 1 )
          throw new CXException( new CXError( 10 ) );
        
        final String address = args[ 0 ].asString();

        try
        {
          // allocate new IO handle
          final Long urlHandle = allocateHandle();
          handles.put( urlHandle, new BaseConnection(this, null)
          {
             {
               // open the connection
               URL url = null;
               // The address is first tried as an absolute URL, and if that fails it is resolved
               // relative to the applet's code base. If both fail the initializer throws, and the
               // anonymous class creation passes that on to the catch below as CXError 28.
               try
               {
                 url = new URL( address );
               }
               catch (Exception e)
               {
                 try
                 {
                   url = new URL(AppState.applet.getCodeBase(), address );
                 }
                 catch (Exception e2)
                 {
                   url = null;
                 }
               }
               if (url == null)
               {
                 throw new Exception( "cannot connect to " + address );
               }
               
               URLConnection urlConnection = url.openConnection();
               // With output enabled, an HTTP connection sends its request as POST. The output
               // stream is requested before the input stream because HttpURLConnection refuses
               // getOutputStream once the response has been read.
               urlConnection.setDoOutput( true );

               // get output streams
               OutputStream output = urlConnection.getOutputStream();

               // get input streams
               InputStream input = urlConnection.getInputStream();
               
               // memorise streams
               this.input = new DataInputStream( input );
               // The local names output and input shadow the inherited fields, which is why the
               // fields are assigned through this.
               this.reader = new BufferedReader( new InputStreamReader( input ) );
               this.output = new DataOutputStream( output );
               this.writer = new PrintWriter( output );
             }
                   
             // close
             public void close() throws CXException, IOException
             {
               // close streams
               input.close();
               // Closing a wrapper also closes the stream beneath it; input is closed before
               // output.
               reader.close();
               output.close();
               writer.close();   
             }
          } );
          value = new CellValue( DataType.ofLong(), urlHandle );
        }
        catch ( Exception ex )
        {
          throw new CXException( new CXError( 28, ex.getMessage() ) );
        }
    
        break;
       
      // getParameter
      case 96:
        if ( args.length != 1 )
          throw new CXException( new CXError( 10 ) );

        String paramName = args[ 0 ].asString();                    
                   
        // A parameter the applet does not define comes back as null and is returned as an empty
        // string.
        String paramValue = AppState.applet.getParameter( paramName );
        if ( paramValue == null )
        {
            paramValue = "";
        }
        value = new CellValue( DataType.ofString(), paramValue );
        break;
        
      // chooseFileToRead
      case 97:
        // register a new IO handle if the user selected a file
        Long readHandle = new Long(-1);
        // The handle stays -1 when the user cancels or dismisses the dialog; an id is allocated
        // only after the user approves a file.
        try
        {
          JFileChooser chooser = AppState.getFileChooser();
          // showOpenDialog blocks the calling thread until the dialog is closed.
          if ( chooser.showOpenDialog( AppState.applet ) == JFileChooser.APPROVE_OPTION )
          {
            final File selectedFile = chooser.getSelectedFile();
            // allocate new IO handle
            readHandle = allocateHandle();
            handles.put( readHandle, new BaseConnection(this, null)
            {
               // make reading from the file possible
               private FileInputStream file = new FileInputStream( selectedFile );
               
               {
                 // input and reader share the one FileInputStream. Only getOutput and writeLine
                 // are overridden, so output and writer stay null.
                 input = new DataInputStream( file );
                 reader = new BufferedReader( new InputStreamReader( file ) );
               }
               
               public DataOutputStream getOutput() throws IOException
               {
                 throw new IOException( "read only" );
               }
               
               public void writeLine( String line ) throws IOException
               {
                 throw new IOException( "read only" );
               }
               
               // close
               public void close() throws CXException, IOException
               {
                 // Only the file stream is closed; the reader and data wrappers around it are not
                 // closed separately.
                 file.close();
               }
            } );
          }
        }
        catch ( Exception ex )
        {
          throw new CXException( new CXError( 28, ex.getMessage() ) );
        }
    
        value = new CellValue( DataType.ofLong(), readHandle );
        break;
        
      // chooseFileToWrite
      case 98:
        // register a new IO handle if the user selected a file
        Long writeHandle = new Long(-1);
        try
        {
          JFileChooser chooser = AppState.getFileChooser();
          // Uses the same -1 convention as chooseFileToRead, but with a save dialog.
          if ( chooser.showSaveDialog( AppState.applet ) == JFileChooser.APPROVE_OPTION )
          {
             final File selectedFile = chooser.getSelectedFile();
             // allocate new IO handle
             writeHandle = allocateHandle();
             handles.put( writeHandle, new BaseConnection(this, null) 
             {
               // FileOutputStream without an append flag truncates an existing file as soon as the
               // handle is opened, before anything is written.
               private FileOutputStream file = new FileOutputStream( selectedFile );  
               
               {
                 output = new DataOutputStream( file );
                 // output and writer both write to the file. The writer buffers its text, but
                 // BaseConnection.writeLine flushes after each line, so lines and byte writes
                 // reach the file in the order they were issued.
                 writer = new PrintWriter( file );
               }
               
               public DataInputStream getInput() throws IOException
               {
                  throw new IOException( "write only" );
               }
               
               public String readLine() throws IOException
               {
                 throw new IOException( "write only" );
               }
               
               // close
               public void close() throws CXException, IOException
               {
                 // writer and output are flushed before the file is closed so that buffered data
                 // is written out.
                 writer.flush();
                 output.flush();
                 file.close();
               }
             } );
          }
        }
        catch ( Exception ex )
        {
          throw new CXException( new CXError( 28, ex.getMessage() ) );
        }
    
        value = new CellValue( DataType.ofLong(), writeHandle );
        break; 
      
      // getFormXML 
      case 99:
        if ( args.length != 2 )
          throw new CXException( new CXError( 10 ) );
        
        String xmlBaseUrl = args[0].asString();
        ComponentModel componentModel = args[1].asObject();
        // A NULL component argument leaves value as CellValue.NULL and opens no handle.
        if ( componentModel != null )
        {
            String pageName = AppState.pageLoader.getPageName(
                    componentModel.getId(PropertyKeys.ID), 
                    componentModel );
            // The page name is appended directly to the base address with no separator added, so
            // the base must already end with any separator it needs.
            final String url = xmlBaseUrl + pageName;
            
            try
            {
              // connect to given URL
              Long xmlHandle = allocateHandle(); 
              handles.put(xmlHandle, new BaseConnection(this, null)
              {
                 // open the connection
                 {
                   // Resolution and stream setup follow the same steps as the open URL case:
                   // absolute first, then relative to the code base, and the output stream before
                   // the input stream.
                   URL target = null;
                   try
                   {
                     target = new URL( url );
                   }
                   catch (Exception e)
                   {
                     try
                     {
                       target = new URL(AppState.applet.getCodeBase(), url );
                     }
                     catch (Exception e2)
                     {
                       target = null;
                     }
                   }
                   if (target == null)
                   {
                     throw new Exception( "cannot connect to " + url );
                   }
               
                   URLConnection urlConnection = target.openConnection();
                   urlConnection.setDoOutput( true );

                   // get output streams
                   OutputStream out = urlConnection.getOutputStream();
                   
                   // get input streams
                   InputStream in = urlConnection.getInputStream();
                   
                   // memorise streams
                   this.input = new DataInputStream(in);
                   this.reader = new BufferedReader(new InputStreamReader(in));
                   this.output = new DataOutputStream(out);
                   this.writer = new PrintWriter(out);
                 }
                
                 // close
                 public void close() throws CXException, IOException
                 {
                   // close streams
                   input.close();
                   reader.close();
                   output.close();
                   writer.close();
                 }
              });
            
              value = new CellValue(DataType.ofLong(), xmlHandle);
            }
            catch ( Exception ex )
            {
              throw new CXException( new CXError( 28, ex.getMessage() ) );
            }
        }
        break;
        
        
      // endl
      case 100:
        // Returns the separator held by resourceManager, with no arity check.
        value = new CellValue(DataType.ofString(), AppState.resourceManager.lineSeparator);
        break;
        
      // executeFunction - executes the dynamic code of a function. 
      case 101:
        // Without a model, a component or a root panel nothing runs and CellValue.NULL is
        // returned; the argument count is checked only after a root form has been found.
        if ( model != null && model.component != null )
        {
          Form form = model.component.getRootPanel();
          
          if ( form != null )
          {
            if ( args.length != 2 )
              throw new CXException( new CXError( 10 ) );

            String functionName = args[ 0 ].asString();           
            ListWrapper params = null;
            Object[] objectParams = new Object[0];
            
            // A missing or NULL parameter list means zero parameters, so only a function of arity
            // 0 can match.
            if ( args[ 1 ] != null && !args[ 1 ].isNull() )
            {
              params = args[ 1 ].asArray();
              objectParams = params.items.toArray();
            }           

            // The function is looked up on the form's screen by name and by number of parameters;
            // when nothing matches, nothing runs and NULL is returned without an error.
            FunctionRunner runner = 
              form.model.screen.findFunctionByNameAndArity( functionName, 
                                        params != null ? params.items.size() : 0 );
            
            if ( runner != null )
            {
                runner.start( false, objectParams, null );
            }
          }
        }
        break;
        
        
      // executeComponentFunction - executes the dynamic code of a 
      //                            function of a component. 
      case 102:
        if ( model != null && model.component != null )
        {
          Form form = model.component.getRootPanel();
          
          if ( form != null )
          {
            if ( args.length != 3 )
              throw new CXException( new CXError( 10 ) );

            String componentName = args[ 0 ].asString(); 
            String functionName = args[ 1 ].asString();           
            ListWrapper params = null;
            Object[] objectParams = new Object[0];
            
            if ( args[ 2 ] != null && !args[ 2 ].isNull() )
            {
              params = args[ 2 ].asArray();
              objectParams = params.items.toArray();
            }           

            // The target component is looked up by name among the form's components and needs its
            // own screen for the function lookup.
            ComponentModel targetComp = 
              form.components.findByName( componentName );
              
            if ( targetComp != null && targetComp.screen != null )
            {
              FunctionRunner runner = 
                targetComp.screen.findFunctionByNameAndArity( functionName, 
                                          params != null ? params.items.size() : 0 );
              if ( runner != null )
              {
                  runner.start( false, objectParams, null );
              }
            }
          }
        }
        break;
        
        
      // Unknown ids return CellValue.NULL instead of raising an error.
      default:
        break;
    }
    
    return value;
  }


  /**
   * Internal helper function that returns the registered {@link Connection}
   * for the given id.
   * If this handle does not exist, a CXException is thrown.
   * @param id the id of the registered io handle
   */
  public synchronized Connection getHandle( Long id )
    throws CXException
  {
    // Synchronized like allocateHandle, so a lookup does not interleave with an id scan on the
    // same object; an id missing from the table raises CXError 0.
    if ( handles.containsKey( id ) )
    {
      return (Connection)handles.get( id );
    }
    throw new CXException( new CXError( 0 ) );
  }

  // returns the lowest id not yet used by an open handle
  private synchronized Long allocateHandle()
  {
    // Scans upward from 0 and returns the first free id, so with handles 0, 1 and 3 open it
    // returns 2. The id is not reserved; it is claimed only by the caller's handles.put.
    long id = 0L;
    for ( ; handles.containsKey( new Long(id) ); id++ );
    return new Long(id);
  }
}
