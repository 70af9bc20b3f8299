/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.rpc;

import java.lang.annotation.*;

@Retention(RetentionPolicy.SOURCE) @Target({})
public @interface Transport { TransportType type(); }
