package com.rennovan.informes.android.sf.persistence.datatypes;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.misc.SqlExceptionUtil;
import com.j256.ormlite.support.DatabaseResults;
import com.rennovan.informes.android.sf.library.operation.FolioDownload;
import com.rennovan.informes.android.sf.library.operation.FolioUpdate;
import com.rennovan.informes.android.sf.library.operation.Operation;
import com.rennovan.informes.android.sf.library.operation.SectionDownload;
import com.rennovan.informes.android.sf.library.operation.SectionUpdate;
import com.rennovan.informes.android.sf.persistence.Persistable;

import java.lang.reflect.Field;
import java.sql.SQLException;

/**
 * ORMLite persister that stores an Operation field as its id string. Reading tries four operation
 * tables in turn.
 */
public class OperationType extends BaseDataType
  {
  //--------//
  // Fields //
  //--------//
  private static final String[] _associatedClassNames = new String[]
    {
      Operation.class.getName()
    };
  private static final OperationType _singleton = new OperationType();

  private OperationType()
    {
    super(SqlType.STRING, new Class[] {});
    }

  protected OperationType(SqlType sqlType, Class<?>[] classes)
    {
    super(sqlType, classes);
    }

  @Override
  public boolean isValidForField(Field field)
    {
    return Operation.class.isAssignableFrom(field.getType());
    }

  /**
   * Return the class that is associated with this dataType.
   */
  @Override
  public Class<?> getPrimaryClass()
    {
    return Operation.class;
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
    // Unlike FolioPartType, this column is not treated as comparable in queries.
    return false;
    }

  //--------//
  // Public //
  //--------//
  public static OperationType getSingleton()
    {
    return _singleton;
    }

  /**
   * Convert the SQL argument (from read SQL) to its associated Java object.
   */
  @Override
  public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) throws SQLException
    {
    Operation operation = null;
    String id = (String) sqlArg;
    // The lookup order is SectionDownload, SectionUpdate, FolioDownload, then FolioUpdate. The
    // first match wins, so an id shared by two tables resolves to the earlier type. A miss can
    // cost four queries.
    operation = SectionDownload.getDao().queryForId(id);
    if (operation == null)
      {
      operation = SectionUpdate.getDao().queryForId(id);
      if (operation == null)
        {
        operation = FolioDownload.getDao().queryForId(id);
        if (operation == null)
          {
          operation = FolioUpdate.getDao().queryForId(id);
          }
        }
      }
    // When no table holds the id, the field reads back as null instead of raising an error.
    return operation;
    }

  /**
   * Convert the Java value to SQL argument format for writing to SQL.
   */
  @Override
  public Object javaToSqlArg(FieldType fieldType, Object object) throws SQLException
    {
    try
      {
      Operation operation = (Operation) object;
      // An Operation that is not Persistable, or a null field, is stored as NULL. Such a reference
      // therefore reads back as null.
      return (operation instanceof Persistable ? operation.getId() : null);
      }
    catch (Exception e)
      {
      // A value that is not an Operation fails the cast and is reported as an SQLException.
      throw SqlExceptionUtil.create("Could not serialize Operation: " + object, e);
      }
    }

  /**
   * If we are not avoiding the default value for this field type then this method is called as part of the CREATE TABLE to know what the default
   * value should be.
   */
  @Override
  public Object parseDefaultString(FieldType fieldType, String defaultStr) throws SQLException
    {
    // Declaring a default value on an Operation field makes table setup fail.
    throw new SQLException("Default values for Operation types are not supported");
    }

  /**
   * Return the object result that is read from the cursor. If your field is integer based and the cursor doesn't support getInt using the column position, then there is a way to call, results.
   * getType(columnPos) to see what is the type at the columnPos. Field is passed in for additional information but it should be rarely used.
   */
  @Override
  public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) throws SQLException
    {
    return (results.getString(columnPos));
    }

  /**
   * Return whether the field is an acceptable type to be an id field.
   */
  @Override
  public boolean isAppropriateId()
    {
    // An Operation reference cannot serve as a table's id column.
    return false;
    }

  }
