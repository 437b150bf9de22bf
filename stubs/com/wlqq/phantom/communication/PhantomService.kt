// Stand-in for the plug-in framework's service annotation (PhantomService): the name a service is found by.
package com.wlqq.phantom.communication

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class PhantomService(val name: String, val version: Int = 1)
