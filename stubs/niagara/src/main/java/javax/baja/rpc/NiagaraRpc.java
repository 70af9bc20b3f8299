/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.rpc;

import java.lang.annotation.*;

@Retention(RetentionPolicy.SOURCE) @Target(ElementType.METHOD)
public @interface NiagaraRpc { String permissions() default ""; Transport[] transports() default {}; }
