package labrador.server.messaging;

import java.io.Serializable;

/**
 * A marker interface for all messages passed back and forth to labrador.server.
 */
public interface LabradorMessage extends Serializable
{
    
}
