/*
 * Maps one row of the profile table to a Profile object, and defines the enums that turn the
 * table's integer codes into typed settings. fromCursor reads the current cursor row and passes
 * each coded column through the matching enum's valueOf(int). It turns the birthday and
 * include_Calorie_BMR columns into null when they are empty. Every enum keeps its stored code in a
 * value field and falls back to a fixed default constant when a code has no match, so an unknown
 * number never throws. toString formats most of the settings on one line.
 */
package com.zenmeria.walking.sdk.data;

import android.database.Cursor;

import java.util.Date;
import java.util.Locale;

public class Profile {

    public static final String TABLE_NAME = "profile";
    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_GENDER = "gender";
    public static final String COLUMN_NAME_BIRTHDAY = "birthday";
    public static final String COLUMN_NAME_WEIGHT = "weight";
    public static final String COLUMN_NAME_HEIGHT = "height";
    public static final String COLUMN_NAME_BMR_TYPE = "bmr_type";
    public static final String COLUMN_NAME_UNIT = "unit";
    public static final String COLUMN_NAME_CLOCK = "clock";
    public static final String COLUMN_NAME_HAND = "hand";
    public static final String COLUMN_NAME_IS_ACTIVE = "is_active";
    public static final String COLUMN_NAME_UUID = "uuid";
    public static final String COLUMN_NAME_LANGUAGE = "language";
    public static final String COLUMN_NAME_ORIENTATION = "orientation";
    public static final String COLUMN_NAME_INCLUDE_CALORIE_BMR = "include_Calorie_BMR";

    /**
     * One string of names joined with commas, beginning gender,birthday,weight. Any reader that
     * needs the names one by one must split it on the commas.
     */
    public static final String COLUMN_NAME_NULLABLE = COLUMN_NAME_GENDER + "," +
            COLUMN_NAME_BIRTHDAY + "," +
            COLUMN_NAME_WEIGHT + "," +
            COLUMN_NAME_HEIGHT + "," +
            COLUMN_NAME_BMR_TYPE + "," +
            COLUMN_NAME_UNIT + "," +
            COLUMN_NAME_CLOCK + "," +
            COLUMN_NAME_HAND + "," +
            COLUMN_NAME_UUID + "," +
            COLUMN_NAME_LANGUAGE + "," +
            COLUMN_NAME_ORIENTATION + "," +
            "timeFormat";

    private Long id;
    /**
     * These fields hold decoded settings. To write one back to its column, use the enum's
     * getValue, because fromCursor reads each column as an integer code, not as a constant's name.
     */
    private Gender gender;
    private Date birthday;
    private Float weight;
    private Integer height;
    private BMRType bmrType;
    private Unit unit;
    private Clock clock;
    private Hand hand;
    private Integer isActive;
    private String uuid;
    private Language language;
    private Orientation orientation;
    private Boolean includeCalorieBMR;

    public Profile() {
    }

    /**
     * Reads the row the cursor is positioned on; a null cursor gives null. A query missing any
     * read column makes getColumnIndexOrThrow throw IllegalArgumentException. Coded columns pass
     * through each enum's valueOf(int), so an out-of-range code becomes that enum's default
     * instead of an error: a stored gender of 5 becomes MALE, and a language of 7 becomes EN.
     */
    public static Profile fromCursor(final Cursor cursor) {
        Profile profile = null;

        if (cursor != null) {
            profile = new Profile();
            profile.setId(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_NAME_ID)));
            profile.setGender(Gender.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NAME_GENDER))));

            // isNull is checked before getLong, so an empty birthday column leaves birthday null
            // instead of producing a Date. A stored value is taken as epoch milliseconds and
            // wrapped unchanged.
            int birthdayIndex = cursor.getColumnIndexOrThrow(COLUMN_NAME_BIRTHDAY);
            Long birthday = cursor.isNull(birthdayIndex) ? null : cursor.getLong(birthdayIndex);
            if (birthday != null) {
                profile.setBirthday(new Date(birthday));
            }

            profile.setWeight(cursor.getFloat(cursor.getColumnIndexOrThrow(COLUMN_NAME_WEIGHT)));
            profile.setHeight(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NAME_HEIGHT)));
            profile.setBmrType(BMRType.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NAME_BMR_TYPE))));
            profile.setUnit(Unit.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NAME_UNIT))));
            profile.setClock(Clock.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NAME_CLOCK))));
            profile.setHand(Hand.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NAME_HAND))));
            profile.setIsActive(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NAME_IS_ACTIVE)));
            profile.setUuid(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME_UUID)));
            profile.setLanguage(Language.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NAME_LANGUAGE))));
            profile.setOrientation(Orientation.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NAME_ORIENTATION))));
            // include_Calorie_BMR is stored as 1 or 0, or null when it was never set.
            int includeCalorieBMRIndex = cursor.getColumnIndexOrThrow(COLUMN_NAME_INCLUDE_CALORIE_BMR);
            // Any nonzero integer maps to true: a stored 2 gives true, and 0 gives false.
            profile.setIncludeCalorieBMR(cursor.isNull(includeCalorieBMRIndex) ? null : cursor.getInt(includeCalorieBMRIndex) != 0);
        }

        return profile;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public Float getWeight() {
        return weight;
    }

    public void setWeight(Float weight) {
        this.weight = weight;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public BMRType getBmrType() {
        return bmrType;
    }

    public void setBmrType(BMRType bmrType) {
        this.bmrType = bmrType;
    }

    public Unit getUnit() {
        return unit;
    }

    public void setUnit(Unit unit) {
        this.unit = unit;
    }

    public Clock getClock() {
        return clock;
    }

    public void setClock(Clock clock) {
        this.clock = clock;
    }

    public Hand getHand() {
        return hand;
    }

    public void setHand(Hand hand) {
        this.hand = hand;
    }

    public Integer getIsActive() {
        return isActive;
    }

    public void setIsActive(Integer isActive) {
        this.isActive = isActive;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Language getLanguage() {
        return language;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    /**
     * May return null when include_Calorie_BMR was empty. Unboxing the result straight into a
     * boolean would then throw NullPointerException.
     */
    public Boolean getIncludeCalorieBMR() {
        return includeCalorieBMR;
    }

    public void setIncludeCalorieBMR(Boolean includeCalorieBMR) {
        this.includeCalorieBMR = includeCalorieBMR;
    }

    @Override
    public String toString() {
        // Locale.US keeps the decimal point a dot, so a weight of 70.0f prints as weight:70.0
        // under any device locale. A null field prints as null. The id, birthday, isActive and
        // uuid fields are left out of the text.
        return String.format(Locale.US, "{gender:%s, weight:%.1f, height:%d, bmrType:%s, unit:%s, clock:%s,hand:%s, language:%s, orientation:%s, includeCalorieBMR:%s}",
                gender, weight, height, bmrType, unit, clock, hand, language, orientation, includeCalorieBMR);
    }

    /**
     * Each constant carries the integer code stored in the gender column.
     */
    public enum Gender {
        MALE(0), FEMALE(1);

        private final int value;

        Gender(final int newValue) {
            value = newValue;
        }

        public int getValue() {
            return value;
        }

        /**
         * Overloads the built-in valueOf(String) with a linear scan of values() for a matching
         * code. 1 gives FEMALE, and any other unmatched number, such as 9, gives MALE.
         */
        public static Gender valueOf(int value) {
            for (Gender type : values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }

            return MALE;
        }
    }

    public enum Unit {
        METRIC(0), IMPERIAL(1);

        private final int value;

        Unit(final int newValue) {
            value = newValue;
        }

        public int getValue() {
            return value;
        }

        /**
         * 1 gives IMPERIAL; 0 or any unmatched code gives METRIC.
         */
        public static Unit valueOf(int value) {
            for (Unit type : values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }

            return METRIC;
        }
    }

    /**
     * TYPE_n carries the code n, so codes 0 to 5 each map to one constant.
     */
    public enum BMRType {
        TYPE_0(0), TYPE_1(1), TYPE_2(2), TYPE_3(3), TYPE_4(4), TYPE_5(5);

        private final int value;

        BMRType(final int newValue) {
            value = newValue;
        }

        public int getValue() {
            return value;
        }

        /**
         * A scan over the six constants: 3 gives TYPE_3, while -1 or 6 falls back to TYPE_0.
         */
        public static BMRType valueOf(int value) {
            for (BMRType type : values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }

            return TYPE_0;
        }
    }

    public enum Clock {
        HOUR_24(0), HOUR_12(1);

        private final int value;

        Clock(final int newValue) {
            value = newValue;
        }

        public int getValue() {
            return value;
        }

        /**
         * 1 gives HOUR_12; any other code gives HOUR_24.
         */
        public static Clock valueOf(int value) {
            for (Clock type : values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }

            return HOUR_24;
        }
    }

    public enum Hand {
        LEFT(0), RIGHT(1);

        private final int value;

        Hand(final int newValue) {
            value = newValue;
        }

        public int getValue() {
            return value;
        }

        /**
         * 1 gives RIGHT; any other code gives LEFT.
         */
        public static Hand valueOf(int value) {
            for (Hand type : values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }

            return LEFT;
        }
    }

    public enum Language {
        EN(0), TC(1), SC(2);

        private final int value;

        Language(final int newValue) {
            value = newValue;
        }

        public int getValue() {
            return value;
        }

        /**
         * 1 gives TC and 2 gives SC. Everything else, including 3, gives EN.
         */
        public static Language valueOf(int value) {
            for (Language type : values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }

            return EN;
        }
    }

    public enum Orientation {
        VERTICAL(0), HORIZONTAL(1);

        private final int value;

        Orientation(final int newValue) {
            value = newValue;
        }

        public int getValue() {
            return value;
        }

        /**
         * 1 gives HORIZONTAL; any other code gives VERTICAL.
         */
        public static Orientation valueOf(int value) {
            for (Orientation type : values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }

            return VERTICAL;
        }
    }

}
