package com.syvatro.ezdo;


public final class EzdoApplication_
    extends EzdoApplication
{

    private static EzdoApplication INSTANCE_;

    /**
     * The running application; null until onCreate has run.
     */
    public static EzdoApplication getInstance() {
        return INSTANCE_;
    }

    @Override
    public void onCreate() {
        INSTANCE_ = this;
        super.onCreate();
    }

}
