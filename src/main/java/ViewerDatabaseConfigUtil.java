/*
 * Writes an OrmLite table configuration file when run as a standalone program. main hands the
 * fixed list of persisted classes to the inherited writeConfigFile, which produces
 * ormlite_config.txt from them.
 */
import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;
import com.rennovan.informes.android.sf.library.operation.FolioArchive;
import com.rennovan.informes.android.sf.library.operation.FolioDownload;
import com.rennovan.informes.android.sf.library.operation.FolioUpdate;
import com.rennovan.informes.android.sf.library.operation.SectionDownload;
import com.rennovan.informes.android.sf.library.operation.SectionUpdate;
import com.rennovan.informes.android.sf.library.preview.FolioPreviewRecord;
import com.rennovan.informes.android.sf.model.Article;
import com.rennovan.informes.android.sf.model.Folio;
import com.rennovan.informes.android.sf.model.OtherFolioPart;
import com.rennovan.informes.android.sf.model.Section;
import com.rennovan.informes.android.sf.model.Subscription;

public class ViewerDatabaseConfigUtil extends OrmLiteConfigUtil
{
	/**
	 * Only the classes listed here get an entry in the generated file, so each newly persisted
	 * model or operation class must be added to this array.
	 */
	private static final Class<?>[] CLASSES = new Class[]
	{ 
		FolioPreviewRecord.class,
		Folio.class,
		Article.class, 
		Section.class,
		OtherFolioPart.class,
		SectionDownload.class,
		FolioDownload.class,
		FolioUpdate.class,
		FolioArchive.class,
		SectionUpdate.class,
		Subscription.class
	};
	
	public static void main(String[] args) throws Exception
	{
		// The output name is a plain relative file name with no directory part.
		writeConfigFile("ormlite_config.txt", CLASSES);
	}
}
