package com.welronix.control;

/**
 * Resource ids of the txt_status_* strings; the ids are fixed in res/values/public.xml.
 */
public final class StatusStrings {

    public static final int txt_status_unknown = 2131296265;
    public static final int txt_status_turned_on = 2131296266;
    public static final int txt_status_turned_off = 2131296267;
    public static final int txt_status_turning_on = 2131296268;
    public static final int txt_status_turning_off = 2131296269;

}
