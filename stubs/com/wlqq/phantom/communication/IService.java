// Stand-in for the plug-in framework's service handle (IService): calls a @RemoteMethod by name.
package com.wlqq.phantom.communication;

public interface IService {
    Object call(String methodName, Object... args) throws MethodNotFoundException;
}
