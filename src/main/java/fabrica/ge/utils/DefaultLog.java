package fabrica.ge.utils;

import fabrica.ge.Ge;

public class DefaultLog implements Log
{
    /**
     * Log an error message
     */
    @Override
    public void e(String message) {
        System.err.println(Ge.TAG + " - " + message);
    }

    /**
     * Log an error message and Exception
     */
    @Override
    public void e(String message, Throwable e) {
        // A null Throwable throws NullPointerException here, and a Throwable without a message
        // prints as "null".
        System.err.println(Ge.TAG + " - " + message + ": " + e.getMessage());
        e.printStackTrace();
    }

    /**
     * Log an info message
     */
    @Override
    public void i(String message) {
        System.out.println(Ge.TAG + " - " + message);
    }

    /**
     * Log a status message
     */
    @Override
    public void s(String message) {
        // Unlike the other levels, status lines carry no Ge.TAG prefix.
        System.out.println("Status: " + message);
    }

    /**
     * Log a verbose message
     */
    @Override
    public void v(String message) {
        System.out.println(Ge.TAG + " - " + message);
    }
}
