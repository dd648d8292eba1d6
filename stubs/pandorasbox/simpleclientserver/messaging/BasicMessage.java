/*
 * Stand-in for the outside pandorasbox library, which can't be had (see README.md).
 */
package pandorasbox.simpleclientserver.messaging;

/**
 * A message that carries a text.
 */
public class BasicMessage implements Message
{
    private static final long serialVersionUID = 1L;

    private final String text;

    public BasicMessage(final String text)
    {
        this.text = text;
    }

    @Override
    public String toString()
    {
        return text;
    }
}
