/*
 * Turns content into Base64 strings and reads it back. The collection and map writers store only
 * each item's local storage id, framed by int counts. The matching readers take an
 * ObjectInputStream over the decoded bytes and resolve each id through a Queryable, skipping any
 * id that resolves to null. writeObjectForPersistence and readPersistedObject instead
 * Java-serialize one whole object, and the writers log an IOException and return null rather than
 * throwing.
 */
package com.rennovan.informes.android.sf.library.operation;

import android.util.Base64;

import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.model.Content;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PersistenceUtils
{
    @Inject
    public PersistenceUtils()
    {}

    
    /**
     * Reads one block made of an int count followed by that many ids. To read
     * writeObjectCollectionsForPersistence output, call this once per collection, in the order
     * they were written. Example: count 3 with ids a, b and c, where b resolves to null, adds a
     * and c and logs b.
     */
    public <T> void readPersistedObjectCollection(ObjectInputStream ais, Collection<T> objectCollection, Queryable<T> queryable) throws IOException, SQLException
    {
        int c = ais.readInt();
        
        String partId;
        for (int i = 0; i < c; i++)
        {
            partId = ais.readUTF();
            T t = queryable.queryForId(partId);
            if(t != null)
            {
                objectCollection.add(t);
            }
            else
            {
                DpsLog.e(DpsLogCategory.DATABASE, "Unable to find FolioPart: "+partId);
            }
        }
    }

    /**
     * Each collection becomes an int size followed by its ids. No count of collections is written,
     * so the reader must already know how many blocks to read.
     */
    public String writeObjectCollectionsForPersistence(Iterable<? extends Collection<? extends Content<?>>> objectCollections) throws IOException
    {
        ByteArrayOutputStream baos = null;
        ObjectOutputStream oos = null;
        String ret = null;
        try
        {
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            for (Collection<? extends Content<?>> objectCollection : objectCollections)
            {
                // Holding the collection's monitor keeps the written size equal to the number of
                // ids written, provided any code that changes the collection locks the same
                // object.
                synchronized (objectCollection)
                {
                    oos.writeInt(objectCollection.size());
                    for (Content<?> obj : objectCollection)
                    {
                        oos.writeUTF(obj.getLocalStorageId());
                    }
                }
            }
            // Closing flushes the ObjectOutputStream's buffered data into baos; calling
            // toByteArray before this could return incomplete bytes.
            oos.close();
            // Base64.DEFAULT pads the output and breaks lines every 76 characters.
            ret = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        }
        catch (IOException e)
        {
            // An IOException ends the method with ret still null, so callers get null rather than
            // the declared exception.
            DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem serializing the collections of content");
        }
        finally
        {
            try
            {
                baos.close();
            }
            catch (IOException e)
            {
                DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem serializing the collections of content");
            }
        }
        return ret;
    }

    /**
     * Reads the format of writeObjectMapForPersistence: a map size, then for each entry a count,
     * its key and that many ids. Example: size 1, count 2, key k and ids x and y put k mapped to
     * the resolved items. An existing key is overwritten, and an entry whose ids all fail to
     * resolve still gets an empty list.
     */
    public <T> void readPersistedObjectMap(ObjectInputStream ais, Map<String, ArrayList<T>> objectMap, Queryable<T> queryable) throws IOException, SQLException
    {
        int size = ais.readInt();
        if (size > 0)
        {
            for (int i = 0; i < size; i++)
            {
                int c = ais.readInt();
                String key = ais.readUTF();
                ArrayList<T> value = new ArrayList<T>();
                
                String id;
                for (int i1 = 0; i1 < c; i1++)
                {
                    id = ais.readUTF();
                    T t = queryable.queryForId(id);                    
                    if(t != null)
                    {
                        value.add(t);
                    }
                    else
                    {
                        DpsLog.e(DpsLogCategory.DATABASE, "Unable to find FolioPart: "+id);
                    }
                }
                
                objectMap.put(key, value);
            }
        }
    }

    public String writeObjectMapForPersistence(Map<String, ? extends Collection<? extends Content<?>>> objectMap) throws IOException
    {
        ByteArrayOutputStream baos = null;
        ObjectOutputStream oos = null;
        String ret = null;
        try
        {
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            // In each entry the count comes before the key; readPersistedObjectMap reads them in
            // that order, so the two methods must change together.
            oos.writeInt(objectMap.size());
            for (Map.Entry<String, ? extends Collection<? extends Content<?>>> entry : objectMap.entrySet())
            {
                Collection<? extends Content<?>> collection = entry.getValue();
                synchronized (collection)
                {
                    oos.writeInt(collection.size());
                    oos.writeUTF(entry.getKey());
                    for (Content<?> obj : collection)
                    {
                        oos.writeUTF(obj.getLocalStorageId());
                    }
                }
            }            
            oos.close();
            ret = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        }
        catch (IOException e)
        {
            DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem serializing the collections of content");
        }
        finally
        {
            try
            {
                baos.close();
            }
            catch (IOException e)
            {
                DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem serializing the collections of content");
            }
        }
        return ret;
    }

    /**
     * Returns null both when the stream holds a null and when the class is unknown, logging either
     * case; any IOException reaches the caller.
     */
    public Object readPersistedObject(ObjectInputStream ais) throws IOException
    {
        Object ret = null;
        try
        {
            ret = ais.readObject();
            if(ret == null)
            {
                DpsLog.e(DpsLogCategory.DATABASE, "Read object return null");
            }
        }
        catch (ClassNotFoundException e)
        {
            DpsLog.e(DpsLogCategory.DATABASE, "ClassNotFoundException: There was a problem de-serializing the content ");
        }

        return ret;
    }

    /**
     * obj must be Serializable; otherwise writeObject throws NotSerializableException, an
     * IOException, which is logged and turns into a null result.
     */
    public <T> String writeObjectForPersistence(T obj) throws IOException
    {
        ObjectOutputStream oos = null;
        ByteArrayOutputStream baos = null;
        String ret = null;
        try
        {
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
            oos.close();
            ret = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            baos.close();
        }
        catch (IOException e)
        {
            DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem serializing the content");
        }

        return ret;
    }

}
