/*
 * Stand-in for the outside pandorasbox library, which can't be had (see README.md).
 */
package pandorasbox.simpleclientserver.server;

import pandorasbox.simpleclientserver.messaging.Message;

/**
 * Answers each request a {@link Server} receives.
 */
public interface HandleRequestCallback
{
    Message handleMessage(Message request, Server owningServer);
}
