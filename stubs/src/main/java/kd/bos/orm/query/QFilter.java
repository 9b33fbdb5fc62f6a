// Stand-in for the host platform's kd.bos.orm.query.QFilter: one condition plus the conditions ANDed
// into it. Only the "=" compare is used by this library; values compare as text, true and false as
// "1" and "0".
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        if (!"=".equals(cp)) {
            throw new UnsupportedOperationException("Compare not supported: " + cp);
        }
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter and(QFilter filter) {
        nests.add(filter);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** Tells whether a row, read through the given property reader, meets this filter. */
    public boolean test(Function<String, Object> row) {
        if (!text(value).equals(text(row.apply(property)))) {
            return false;
        }
        return nests.stream().allMatch(f -> f.test(row));
    }

    private static String text(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        }
        return String.valueOf(v);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(property + " " + cp + " " + text(value));
        nests.forEach(f -> sb.append(" AND ").append(f));
        return sb.toString();
    }
}
