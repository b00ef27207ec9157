package app.cyvato.ui;

import com.telbetor.cyvato.MoviesMobileActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Comparator;

public class DateSortComparator implements Comparator {

    public DateSortComparator(MoviesMobileActivity.MovieListLoader loader) {
    }

    @Override
    public int compare(Object lhs, Object rhs) {

        VodStream obj1 = (VodStream) lhs;
        VodStream obj2 = (VodStream) rhs;

        int compare = 0;

        try {
            // An undated entry comes after every dated one; two undated ones compare equal, so the
            // stable sort keeps them in their loaded order.
            if (obj1.date == null || obj2.date == null) {
                compare = Boolean.compare(obj1.date == null, obj2.date == null);
            } else {
                // newest first
                DateFormat formatter = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
                // Arguments are reversed (obj2 before obj1) so later dates sort first.
                compare = formatter.parse(obj2.date).compareTo(formatter.parse(obj1.date));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return compare;

    }
}
