/*
 * Declares an empty package-private class with no members or behavior.
 */
package cn.bralaro.core.cache;

class Placeholder {}
