// Stand-in for the plug-in framework's remote method annotation (RemoteMethod): the name a method is called by.
package com.wlqq.phantom.communication

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class RemoteMethod(val name: String)
