// Stand-in for the plug-in framework's missing remote method error (MethodNotFoundException).
package com.wlqq.phantom.communication;

public class MethodNotFoundException extends Exception {
    public MethodNotFoundException(String message) {
        super(message);
    }
}
