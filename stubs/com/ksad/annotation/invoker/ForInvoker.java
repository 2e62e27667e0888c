// Stand-in for the ad SDK's annotation (com.ksad.annotation.invoker.ForInvoker) that marks a
// method by id.
package com.ksad.annotation.invoker;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
public @interface ForInvoker {

    String methodId();
}
