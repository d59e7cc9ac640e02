/*
 * Holds an IP address as text, and it is null until set.
 */
package g3.videov2.module.uihome.template.location.entities

class IpLocation(var ip: String? = null)
