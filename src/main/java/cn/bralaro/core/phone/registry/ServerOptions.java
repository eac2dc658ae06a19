/*
 * Empty interface; PhoneHttpServer's constructor takes one as a parameter.
 */
package cn.bralaro.core.phone.registry;

public interface ServerOptions {
}
