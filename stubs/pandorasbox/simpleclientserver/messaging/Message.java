/*
 * Stand-in for the outside pandorasbox library, which can't be had (see README.md).
 */
package pandorasbox.simpleclientserver.messaging;

import java.io.Serializable;

/**
 * What a client and a server send each other, serialized; its toString shows its content.
 */
public interface Message extends Serializable
{
}
