/*
 * Opaque SWIG wrapper that holds only a raw native pointer to a C++ unordered set of strings, with
 * no methods on the set itself.
 */
package net.alrolin.ovpn3;

/**
 * Unordered (Associative) set type
 */
public class SWIGTYPE_p_std__unordered_setT_std__string_t {
  private transient long swigCPtr;

  protected SWIGTYPE_p_std__unordered_setT_std__string_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_std__unordered_setT_std__string_t() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_std__unordered_setT_std__string_t obj) {
    // A null wrapper maps to pointer 0.
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
