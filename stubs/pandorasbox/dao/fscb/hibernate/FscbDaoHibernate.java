/*
 * Stand-in for the outside pandorasbox library, which can't be had (see README.md).
 */
package pandorasbox.dao.fscb.hibernate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.hibernate.Session;
import org.hibernate.SessionFactory;

import pandorasbox.dao.fscb.FscbDao;
import pandorasbox.filesystemchangebroadcasting.FileSystemChangeBroadcaster;

/**
 * Stores the broadcaster whole, serialized, in the {@link StoredFscb} row through Hibernate.
 */
public class FscbDaoHibernate implements FscbDao
{
    private static final long ROW_ID = 1L;

    private SessionFactory session_factory;

    public FileSystemChangeBroadcaster getFscb()
    {
        Session session = session_factory.openSession();
        try
        {
            StoredFscb stored = (StoredFscb) session.get(StoredFscb.class, Long.valueOf(ROW_ID));
            if(stored == null)
            {
                return new FileSystemChangeBroadcaster();
            }
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(stored.getBroadcaster()));
            return (FileSystemChangeBroadcaster) in.readObject();
        }
        catch(IOException ioe)
        {
            throw new IllegalStateException("Could not read the stored broadcaster", ioe);
        }
        catch(ClassNotFoundException cnfe)
        {
            throw new IllegalStateException("Could not read the stored broadcaster", cnfe);
        }
        finally
        {
            session.close();
        }
    }

    public void setFscb(final FileSystemChangeBroadcaster fscb)
    {
        StoredFscb stored = new StoredFscb();
        stored.setId(ROW_ID);
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(fscb);
            out.close();
            stored.setBroadcaster(bytes.toByteArray());
        }
        catch(IOException ioe)
        {
            throw new IllegalStateException("Could not write the broadcaster", ioe);
        }
        Session session = session_factory.openSession();
        try
        {
            session.beginTransaction();
            session.merge(stored);
            session.getTransaction().commit();
        }
        finally
        {
            session.close();
        }
    }

    public void setSessionFactory(final SessionFactory sessionFactory)
    {
        session_factory = sessionFactory;
    }
}
