package com.syvatro.ezdo.net.typeadapter;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import org.joda.time.DateTime;
import org.joda.time.chrono.ISOChronology;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

import java.io.IOException;

/**
 * Adapter to (de)serialize ISO-8601 date times. A value without an offset is read as UTC; a
 * value with one keeps it. Written with millis and offset, e.g. "2015-03-02T12:30:00.000Z".
 */
public class DateTimeTypeAdapter extends TypeAdapter<DateTime> {

    private static final DateTimeFormatter PARSER = ISODateTimeFormat.dateTimeParser()
            .withChronology(ISOChronology.getInstanceUTC()).withOffsetParsed();

    private static final DateTimeFormatter PRINTER = ISODateTimeFormat.dateTime();

    @Override
    public void write(JsonWriter out, DateTime value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(value.toString(PRINTER));
        }
    }

    @Override
    public DateTime read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        String s = in.nextString();
        // An empty string reads as no date.
        if (s.length() == 0) return null;
        try {
            return PARSER.parseDateTime(s);
        } catch (IllegalArgumentException ex) {
            throw new JsonSyntaxException(s, ex);
        }
    }
}
