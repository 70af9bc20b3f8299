/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.nre.annotations;

import java.lang.annotation.*;

@Retention(RetentionPolicy.SOURCE) @Target(ElementType.TYPE)
public @interface NiagaraEnum { Range[] range(); String defaultValue() default ""; }
