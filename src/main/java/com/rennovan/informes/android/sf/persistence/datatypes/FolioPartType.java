package com.rennovan.informes.android.sf.persistence.datatypes;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.misc.SqlExceptionUtil;
import com.j256.ormlite.support.DatabaseResults;
import com.rennovan.informes.android.sf.model.Article;
import com.rennovan.informes.android.sf.model.FolioPart;
import com.rennovan.informes.android.sf.model.OtherFolioPart;

import java.lang.reflect.Field;
import java.sql.SQLException;

/**
 * ORMLite persister that stores a FolioPart field as its localStorageId string. Reading the field
 * looks the id up in the Article table, then in the OtherFolioPart table.
 */
public class FolioPartType extends BaseDataType
  {
  //--------//
  // Fields //
  //--------//
  private static final String[] _associatedClassNames = new String[]
    {
      "com.rennovan.informes.android.sf.model.FolioPart"
    };
  private static final FolioPartType _singleton = new FolioPartType();

  private FolioPartType()
    {
    super(SqlType.STRING, new Class[] {});
    }

  protected FolioPartType(SqlType sqlType, Class<?>[] classes)
    {
    super(sqlType, classes);
    }

  @Override
  public boolean isValidForField(Field field)
    {
    return FolioPart.class.isAssignableFrom(field.getType());
    }

  /**
   * Return the class that is associated with this dataType.
   */
  @Override
  public Class<?> getPrimaryClass()
    {
    return FolioPart.class;
    }

  /**
   * Return an array of associated class names for this DataType.
   */
  @Override
  public String[] getAssociatedClassNames()
    {
    return _associatedClassNames;
    }

  /**
   * Return true if the field type is considered comparable by the database.
   */
  @Override
  public boolean isComparable()
    {
    // The column holds a plain string id, so queries may compare against it.
    return true;
    }

  //--------//
  // Public //
  //--------//
  public static FolioPartType getSingleton()
    {
    return _singleton;
    }

  /**
   * Convert the SQL argument (from read SQL) to its associated Java object.
   */
  @Override
  public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) throws SQLException
    {
    FolioPart folioPart = null;
    String id = (String) sqlArg;
    // Article is checked first. An id present in both tables resolves to the Article, and a miss
    // costs a second query.
    folioPart = Article.getDao().queryForId(id);
    if (folioPart == null)
      {
      folioPart = OtherFolioPart.getDao().queryForId(id);
      if (folioPart == null)
        {
        // An id with no matching row is an error here, unlike OperationType, which returns null.
        throw new SQLException("Could not find FolioPart for id: " + id);
        }
      }
    return folioPart;
    }

  /**
   * Convert the Java value to SQL argument format for writing to SQL.
   */
  @Override
  public Object javaToSqlArg(FieldType fieldType, Object object) throws SQLException
    {
    try
      {
      FolioPart folioPart = (FolioPart) object;
      // Only the key is written. The referenced part must be saved in its own table, or a later
      // read throws. A null field is stored as NULL.
      return (folioPart == null ? null : folioPart.getLocalStorageId());
      }
    catch (Exception e)
      {
      throw SqlExceptionUtil.create("Could not serialize FolioPart: " + object, e);
      }
    }

  /**
   * If we are not avoiding the default value for this field type then this method is called as part of the CREATE TABLE to know what the default
   * value should be.
   */
  @Override
  public Object parseDefaultString(FieldType fieldType, String defaultStr) throws SQLException
    {
    // Declaring a default value on a FolioPart field makes table setup fail.
    throw new SQLException("Default values for FolioPart types are not supported");
    }

  /**
   * Return the object result that is read from the cursor. If your field is integer based and the cursor doesn't support getInt using the column position, then there is a way to call, results.
   * getType(columnPos) to see what is the type at the columnPos. Field is passed in for additional information but it should be rarely used.
   */
  @Override
  public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) throws SQLException
    {
    // Returns the raw id string. The lookup happens in sqlArgToJava.
    return (results.getString(columnPos));
    }

  /**
   * Return whether the field is an acceptable type to be an id field.
   */
  @Override
  public boolean isAppropriateId()
    {
    return false;
    }

  }
