// Stand-in for the plug-in framework's service registry (CommunicationServiceManager): services by @PhantomService name.
package com.wlqq.phantom.communication

import com.lorvonix.biz.share.ShareService
import com.lorvonix.lib.rnservice.RNService
import java.lang.reflect.InvocationTargetException

object CommunicationServiceManager {

    private val services = LinkedHashMap<String, IService>()

    init {
        // The host app's own services (plain stand-ins).
        register(RNService())
        register(ShareService())
    }

    /** Host's part: makes an instance of a @PhantomService class findable by its name. */
    @JvmStatic
    fun register(instance: Any): IService {
        val annotation = instance.javaClass.getAnnotation(PhantomService::class.java)
            ?: throw IllegalArgumentException("${instance.javaClass.name} has no @PhantomService")
        val service = ReflectService(annotation.name, instance)
        synchronized(services) { services[annotation.name] = service }
        return service
    }

    @JvmStatic
    fun getService(name: String): IService? = synchronized(services) { services[name] }

    private class ReflectService(private val name: String, private val instance: Any) : IService {
        /** Invokes the instance's @RemoteMethod of that name with the arguments as given. */
        override fun call(methodName: String, vararg args: Any?): Any? {
            val method = instance.javaClass.methods.firstOrNull {
                it.getAnnotation(RemoteMethod::class.java)?.name == methodName && it.parameterTypes.size == args.size
            } ?: throw MethodNotFoundException("$name has no remote method $methodName/${args.size}")
            try {
                return method.invoke(instance, *args)
            } catch (e: InvocationTargetException) {
                throw e.targetException
            }
        }
    }
}
