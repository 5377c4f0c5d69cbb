/*
 * Converts Joda Period values to and from JSON strings for Gson. Writing always uses the
 * day-prefixed pattern, "days.hours:minutes:seconds". Reading first tries that pattern, then falls
 * back to plain "hours:minutes:seconds", and maps a bare "0" to an empty period. JSON null is read
 * and written as null, and a string neither pattern accepts becomes a JsonSyntaxException.
 */
package com.syvatro.ezdo.net.typeadapter;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.joda.time.Period;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

/**
 * Adapter to deserialize period from json
 */
public class PeriodTypeAdapter extends TypeAdapter<Period> {
    /**
     * Prints every field even when it is zero, so 1 day, 2 hours, 3 minutes and 4 seconds writes
     * as "1.2:3:4", and an empty period writes as "0.0:0:0".
     */
    public static final PeriodFormatter periodFormatterWithDays = new PeriodFormatterBuilder()
            .printZeroAlways().appendDays().appendSuffix(".").appendHours()
            .appendLiteral(":").appendMinutes().appendLiteral(":").appendSeconds().toFormatter();
    /**
     * Fallback pattern for strings without a day part, such as "2:3:4".
     */
    protected final PeriodFormatter periodFormatter = new PeriodFormatterBuilder().appendHours()
            .appendLiteral(":").appendMinutes().appendLiteral(":").appendSeconds().toFormatter();

    @Override
    public void write(JsonWriter out, Period value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(value.toString(periodFormatterWithDays));
        }
    }

    @Override
    public Period read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        return deserializeToDuration(in.nextString());
    }

    private Period deserializeToDuration(String s) {
        // A bare "0" becomes an empty period without trying either pattern.
        if ("0".equals(s)) return new Period();
        try {
            return Period.parse(s, periodFormatterWithDays);
        } catch (IllegalArgumentException ex) {
            // if first parsing failed
            try {
                return Period.parse(s, periodFormatter);
            } catch (IllegalArgumentException ex2) {
                // The message is the raw input string, and the cause is the fallback parser's
                // error.
                throw new JsonSyntaxException(s, ex2);
            }
        }
    }
}
