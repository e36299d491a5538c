/*
 * Keeps the chosen sort code of each list in the private preferences file sortprefv2, one int key
 * per section: 4 folders, 5 videos, 6 browser. The sort dialog listeners write codes with
 * saveSortOrder, and getSortOrder reads them back with a default per section.
 */
package app.browser;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Closeable;
import java.io.IOException;

public class SortPreferences
{

    // ====================================================================== //
    // ====================================================================== //

    public static int getSortOrder(Context context, int what)
    {
        try
        {
            SharedPreferences sortPreferences = context
                    .getSharedPreferences("sortprefv2", Context.MODE_PRIVATE);

            // When nothing is stored, the defaults are 100 for sections 4 and 6 and 108 for
            // section 5. An unknown section or a thrown exception falls to the last return, which
            // gives 100 only for section 4; section 6 failing, for example, yields 108.
            if (what == 4)
                return sortPreferences.getInt("allfoldersort", 100);
            else if (what == 5)
                return sortPreferences.getInt("vidsort", 108);
            else if (what == 6)
                return sortPreferences.getInt("browsersort", 100);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return what == 4 ? 100 : 108;
    }

    // ====================================================================== //
    // ====================================================================== //

    public static void saveSortOrder(Context context, int order, int section)
    {
        try
        {
            SharedPreferences.Editor editor = context
                    .getSharedPreferences("sortprefv2", Context.MODE_PRIVATE)
                    .edit();
            // A section other than 4, 5 or 6 writes nothing. apply updates memory at once and
            // writes to disk in the background.
            switch (section)
            {
                case 4:
                    editor.putInt("allfoldersort", order).apply();
                    break;

                case 5:
                    editor.putInt("vidsort", order).apply();
                    break;
                case 6:
                    editor.putInt("browsersort", order).apply();
                    break;
            }

            getSortOrder(context, 5);
        }
        catch (Exception e)
        {
            e.getMessage();
            e.printStackTrace();
        }
    }

    // ====================================================================== //
    // ====================================================================== //

    public static boolean closeQuietly(Closeable closeable)
    {
        // Returns true only when a non-null closeable closes without IOException. Null or an
        // IOException give false; other runtime exceptions propagate.
        try
        {
            if (closeable != null)
            {
                closeable.close();
                return true;
            }
            return false;
        }
        catch (IOException ignore)
        {
            return false;
        }
    }
}
