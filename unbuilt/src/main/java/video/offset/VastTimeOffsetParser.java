/*
 * Parses a time-offset string into a VastTimeOffset, accepting only forms whose of1 type is in the
 * set given to the constructor. The checks run in a fixed order: the literal start, the literal
 * end, a trailing percent sign, a leading hash, then an HH:mm:ss clock time. A string taken by the
 * percent or hash branch never reaches the later forms, and a malformed value in a branch yields
 * null.
 */
package video.offset;

import com.monetization.ads.video.parser.offset.VastTimeOffset;
import com.yandex.mobile.ads.impl.kw0;
import com.yandex.mobile.ads.impl.ny0;
import com.yandex.mobile.ads.impl.of1;
import com.yandex.mobile.ads.impl.qf1;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Locale;

public final class VastTimeOffsetParser {
    private final HashSet allowedTypes;
    private final kw0 percentageParser = new kw0();
    private final ny0 positionParser = new ny0();
    private final qf1 timeParser = new qf1();

    public VastTimeOffsetParser(HashSet allowedTypes) {
        this.allowedTypes = allowedTypes;
    }

    public final VastTimeOffset parse(String str) {
        // "start" becomes zero milliseconds.
        if (this.allowedTypes.contains(of1.START) && "start".equals(str)) {
            return new VastTimeOffset(TimeOffsetUnit.MILLISECONDS, 0.0f);
        }
        if (this.allowedTypes.contains(of1.END) && "end".equals(str)) {
            // "end" is expressed as 100 percent rather than as a time.
            return new VastTimeOffset(TimeOffsetUnit.PERCENTS, 100.0f);
        }
        if (this.allowedTypes.contains(of1.PERCENTAGE) && str.endsWith("%")) {
            kw0 parser = this.percentageParser;
            parser.getClass();
            Float percent = null;
            try {
                // Drops the trailing percent sign, e.g. "25%" leaves "25" and gives PERCENTS 25,
                // while "150%" or "abc%" give null.
                String substring = str.substring(0, str.length() - 1);
                Float value = null;
                try {
                    value = Float.valueOf(substring);
                } catch (NumberFormatException ignored) {
                }
                // Only values from 0 to 100 are valid percentages
                if (value != null && value.floatValue() >= 0.0f && value.floatValue() <= 100.0f) {
                    percent = value;
                }
            } catch (Throwable ignored) {
            }
            if (percent != null) {
                return new VastTimeOffset(TimeOffsetUnit.PERCENTS, percent.floatValue());
            }
            return null;
        } else if (this.allowedTypes.contains(of1.POSITION) && str.startsWith("#")) {
            ny0 parser = this.positionParser;
            parser.getClass();
            Integer position = null;
            try {
                // The text after the hash must parse as an int, e.g. "#3" gives POSITION 3, while
                // "#0" or "#x" give null.
                int parseInt = Integer.parseInt(str.substring(1));
                // Positions start at 1
                if (parseInt >= 1) {
                    position = Integer.valueOf(parseInt);
                }
            } catch (Exception ignored) {
            }
            if (position != null) {
                return new VastTimeOffset(TimeOffsetUnit.POSITION, position.intValue());
            }
            return null;
        } else if (!this.allowedTypes.contains(of1.TIME)) {
            // Any other string, including start or end when their types are not allowed, is
            // rejected here unless TIME is allowed.
            return null;
        } else {
            qf1 parser = this.timeParser;
            parser.getClass();
            Long millis = null;
            try {
                // Locale.US keeps digit parsing independent of the device locale, and a new
                // formatter per call means no SimpleDateFormat instance is shared between calls.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
                // Subtracting the parse of midnight cancels the formatter's default date and time
                // zone, e.g. "00:01:30" gives 90000 ms; lenient parsing lets fields roll over, so
                // "00:00:90" also gives 90000.
                millis = Long.valueOf(simpleDateFormat.parse(str).getTime() - simpleDateFormat.parse("00:00:00").getTime());
            } catch (ParseException ignored) {
            }
            if (millis != null) {
                return new VastTimeOffset(TimeOffsetUnit.MILLISECONDS, millis.longValue());
            }
            return null;
        }
    }
}
