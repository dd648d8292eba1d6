/*
 * Stand-in for the outside pandorasbox library, which can't be had (see README.md).
 */
package pandorasbox.dao.fscb.hibernate;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;

/**
 * The row that holds the serialized broadcaster; there is only ever the one with id 1.
 */
@Entity
public class StoredFscb
{
    private long id;
    private byte[] broadcaster;

    @Id
    public long getId()
    {
        return id;
    }

    public void setId(final long id)
    {
        this.id = id;
    }

    @Lob
    public byte[] getBroadcaster()
    {
        return broadcaster;
    }

    public void setBroadcaster(final byte[] broadcaster)
    {
        this.broadcaster = broadcaster;
    }
}
