/*
 * Defines a serializable LabradorMessage with no parameters; its only content is the fixed text
 * handed to BasicMessage.
 */
package labrador.server.messaging;

import java.io.Serializable;

import pandorasbox.simpleclientserver.messaging.BasicMessage;

/**
 * <blockquote><p>
 * Synchronize index.
 * </p></blockquote>
 *
 */
public class SynchronizeIndexNowMessage extends BasicMessage implements
        LabradorMessage, Serializable
{
    /**
     * Fixed serialization version; changing it breaks deserialization of instances serialized
     * under the old value.
     */
    private static final long serialVersionUID = 0L;
    
    
    /**
     * Constructs a SynchronizeIndexNowMessage.
     */
    public SynchronizeIndexNowMessage()
    {
        super("Synchronize index");
    }
}
