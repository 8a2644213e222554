package helper;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class GeneralHelper {

    public GeneralHelper(Context context) {
    }

    /**
     * "2024-03-05" or "2024-03-05 10:00:00" gives "05 March 2024" in the default locale, as
     * TambahLkhActivity shows dates. Text that is not such a date comes back unchanged.
     */
    public String convertDate(String date) {
        try {
            return new SimpleDateFormat("dd MMMM yyyy").format(new SimpleDateFormat("yyyy-MM-dd").parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
