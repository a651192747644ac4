package com.pritevo.anycam.utils;

/**
 * Wraps android.util.Log. With DEBUG on, the given TAG is replaced by the caller's position, e.g.
 * "MainActivity.onCreate():42". With DEBUG off, TAG is used unchanged.
 */
public class Log {
	private static final String TAG = "Log";
	private static boolean DEBUG = true;

    /**
     * Send an ERROR log message.
     * @param TAG Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
	public static void e(String TAG, String msg){
		if(DEBUG){
			// Index 3 is whoever called this method. On Android, frames 0 and 1 belong to the
			// stack-trace call itself and frame 2 is this method. Logging through another helper
			// would therefore tag the helper, not its caller.
			StackTraceElement[] StackTraces = Thread.currentThread().getStackTrace();
			if(StackTraces.length<4){
				// The fallback notice uses the given TAG.
				android.util.Log.e(TAG, "Stack to shallow");
			} else{
				// Only the text after the last dot is kept: com.a.MainActivity becomes
				// MainActivity. A nested class keeps its $ part.
				String className = StackTraces[3].getClassName();
				android.util.Log.e(className.substring(className.lastIndexOf(".")+1)+"."+StackTraces[3].getMethodName()+"():"+StackTraces[3].getLineNumber(), msg);
			}
		} else {
			android.util.Log.e(TAG, msg);
		}
	}

	/**
	 * Send an ERROR log message and show the thread stack trace
	 * @param TAG Used to identify the source of a log message.  It usually identifies
	 *        the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 *
	 * @param error An exception to log
	 */
	public static void e(String TAG, String msg, Throwable error){
		if(DEBUG){
			StackTraceElement[] StackTraces = Thread.currentThread().getStackTrace();
			if(StackTraces.length<4){
				android.util.Log.e(TAG, "Stack to shallow");
			} else{
				String className = StackTraces[3].getClassName();
				android.util.Log.e(className.substring(className.lastIndexOf(".")+1)+"."+StackTraces[3].getMethodName()+"():"+StackTraces[3].getLineNumber(), msg, error);
			}
		} else {
			android.util.Log.e(TAG, msg, error);
		}
	}


	/**
	 * Send an DEBUG log message.
	 * @param TAG Used to identify the source of a log message.  It usually identifies
	 *        the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 */
	public static void d(String TAG, String msg){
		if(DEBUG){
			StackTraceElement[] StackTraces = Thread.currentThread().getStackTrace();
			if(StackTraces.length<3){
				// Even for debug, info, warn and verbose messages, the shallow-stack notice goes
				// out at error level.
				android.util.Log.e(TAG, "Stack to shallow");
			} else{
				String className = StackTraces[3].getClassName();
				android.util.Log.d(className.substring(className.lastIndexOf(".")+1)+"."+StackTraces[3].getMethodName()+"():"+StackTraces[3].getLineNumber(), msg);
			}
		} else {
			android.util.Log.d(TAG, msg);
		}
	}

	/**
	 * Send an INFO log message.
	 * @param TAG Used to identify the source of a log message.  It usually identifies
	 *        the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 */
	public static void i(String TAG, String msg){
		if(DEBUG){
			StackTraceElement[] StackTraces = Thread.currentThread().getStackTrace();
			if(StackTraces.length<3){
				android.util.Log.e(TAG, "Stack to shallow");
			} else{
				String className = StackTraces[3].getClassName();
				android.util.Log.i(className.substring(className.lastIndexOf(".")+1)+"."+StackTraces[3].getMethodName()+"():"+StackTraces[3].getLineNumber(), msg);
			}
		} else {
			android.util.Log.i(TAG, msg);
		}
	}

	/**
	 * Send a WARN log message
	 * @param TAG Used to identify the source of a log message.  It usually identifies
	 *        the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 */
	public static void w(String TAG, String msg){
		if(DEBUG){
			StackTraceElement[] StackTraces = Thread.currentThread().getStackTrace();
			if(StackTraces.length<3){
				android.util.Log.e(TAG, "Stack to shallow");
			} else{
				String className = StackTraces[3].getClassName();
				android.util.Log.w(className.substring(className.lastIndexOf(".")+1)+"."+StackTraces[3].getMethodName()+"():"+StackTraces[3].getLineNumber(), msg);
			}
		} else {
			android.util.Log.w(TAG, msg);
		}
	}

	/**
	 * Send a WARN log message and show the thread stack trace
	 * @param TAG Used to identify the source of a log message.  It usually identifies
	 *        the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 * @param error An exception to log
	 */
	public static void w(String TAG, String msg, Throwable error){
		if(DEBUG){
			StackTraceElement[] StackTraces = Thread.currentThread().getStackTrace();
			if(StackTraces.length<3){
				android.util.Log.e(TAG, "Stack to shallow");
			} else{
				String className = StackTraces[3].getClassName();
				android.util.Log.w(className.substring(className.lastIndexOf(".")+1)+"."+StackTraces[3].getMethodName()+"():"+StackTraces[3].getLineNumber(), msg, error);
			}
		} else {
			android.util.Log.w(TAG, msg, error);
		}
	}
	

	/**
	 * Send a verbose log message
	 * @param TAG Used to identify the source of a log message.  It usually identifies
	 *        the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 */
	public static void v(String TAG, String msg){
		if(DEBUG){
			StackTraceElement[] StackTraces = Thread.currentThread().getStackTrace();
			if(StackTraces.length<3){
				android.util.Log.e(TAG, "Stack to shallow");
			} else{
				String className = StackTraces[3].getClassName();
				android.util.Log.v(className.substring(className.lastIndexOf(".")+1)+"."+StackTraces[3].getMethodName()+"():"+StackTraces[3].getLineNumber(), msg);
			}
		} else {
			android.util.Log.v(TAG, msg);
		}
	}
	
	/**
	 * @return int Linenumber of the caller
	 */
	public static int LineNum(){
		StackTraceElement[] StackTraces = Thread.currentThread().getStackTrace();
        if(StackTraces.length<3){
			android.util.Log.e(TAG, "Stack to shallow");
		} else{
			return StackTraces[3].getLineNumber();
		}
		return 0;
	}

}
