/*
 * Constant holder whose enums pair each constant with a string name and look constants up by that
 * name, ignoring case.
 */
package com.qihoo.shenbian._public._interface;

public class Interface_define
{
    public enum Binder_Action
    {
        /**
         * GetAction matches these strings; for example, GetAction("noint") returns ACT_START.
         */
        ACT_START("NOINT"), ACT_UISETTING("UISETTING");

        private String name;

        public String getName()
        {
            return name;
        }

        /**
         * Changes the name on the shared enum constant for the whole process, so later GetAction
         * calls match the new name instead.
         */
        public void setName(final String name)
        {
            this.name = name;
        }

        Binder_Action(String $name)
        {
            this.name = $name;
        }

        /**
         * Returns null when nothing matches, including for a null argument, since
         * equalsIgnoreCase(null) is false.
         */
        public static Binder_Action GetAction(String $name)
        {
            for (Binder_Action action : Binder_Action.values())
            {
                if (action.getName().equalsIgnoreCase($name))
                {
                    return action;
                }
            }
            return null;
        }
    };

    public static final String intent_Param_Switch = "switch";

    public enum BOOL_VALUE
    {

        BOOL_TRUE("true", true), BOOL_FALSE("false", false);

        private String name;
        private boolean value;

        public String getName()
        {
            return name;
        }

        public boolean getValue()
        {
            return value;
        }

        BOOL_VALUE(String $name, boolean $value)
        {
            this.name = $name;
            this.value = $value;
        }

        /**
         * Maps a boolean straight to its constant, so this overload never returns null.
         */
        public static BOOL_VALUE GetAction(boolean $name)
        {
            if ($name)
            {
                return BOOL_TRUE;
            }
            else
            {
                return BOOL_FALSE;
            }
        }

        /**
         * Case-insensitive: "TRUE" gives BOOL_TRUE, while any other text, such as "yes", gives
         * null.
         */
        public static BOOL_VALUE GetAction(String $name)
        {
            for (BOOL_VALUE action : BOOL_VALUE.values())
            {
                if (action.getName().equalsIgnoreCase($name))
                {
                    return action;
                }
            }
            return null;
        }
    };

    /**
     * 
     * 命令枚举
     * 
     */
    public enum Cmd_Action
    {
        ACT_CMD_SETPUSH("SET_PUSH"), ACT_CMD_RECEIVE_USER_PRESENT(
                "RECEIVE_USER_PRESENT"), ACT_CMD_START_DOWNLOAD_APK(
                "SET_START_DOWNLOAD_APK");

        private String name;

        public String getName()
        {
            return name;
        }

        public void setName(final String name)
        {
            this.name = name;
        }

        Cmd_Action(String $name)
        {
            this.name = $name;
        }

        /**
         * Same lookup as Binder_Action.GetAction: the first case-insensitive match on the name,
         * otherwise null; for example, "set_push" gives ACT_CMD_SETPUSH.
         */
        public static Cmd_Action GetAction(String $name)
        {
            for (Cmd_Action action : Cmd_Action.values())
            {
                if (action.getName().equalsIgnoreCase($name))
                {
                    return action;
                }
            }
            return null;
        };

    };

}
