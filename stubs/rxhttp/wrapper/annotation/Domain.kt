/** Stand-in for RxHttp's domain annotations (read by its code generator; the RxHttp stand-in reads the fields directly). */
package rxhttp.wrapper.annotation

/** Marks the field holding the domain that relative request paths get. */
@Target(AnnotationTarget.FIELD)
annotation class DefaultDomain

/** Marks a field holding another domain, chosen per request with setDomainTo<name>IfAbsent(). */
@Target(AnnotationTarget.FIELD)
annotation class Domain(val name: String)
