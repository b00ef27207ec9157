package app.cyvato.ui;

import app.cyvato.ui.ScheduleEntry;

import com.telbetor.cyvato.MoviesMobileActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Comparator;

public class DateSortComparator implements Comparator {

    public DateSortComparator(MoviesMobileActivity.MovieListLoader loader) {
    }

    @Override
    public int compare(Object lhs, Object rhs) {

        ScheduleEntry obj1 = (ScheduleEntry) lhs;
        ScheduleEntry obj2 = (ScheduleEntry) rhs;

        int compare = 0;

        try {
            // Returns 0 (equal) when either date is null or fails to parse, so such entries keep
            // no defined order relative to others.
            if (obj1.date != null && obj2.date != null) {
                // newest first
                DateFormat formatter = new SimpleDateFormat("MM-dd-yyyy hh:mm:ss");
                // Arguments are reversed (obj2 before obj1) so later dates sort first.
                compare = formatter.parse(obj2.date).compareTo(formatter.parse(obj1.date));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return compare;

    }
}
