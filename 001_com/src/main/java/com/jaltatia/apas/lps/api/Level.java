package com.jaltatia.apas.lps.api;

/* 
 * Built-in levels are defined here; further levels are created through
 * LevelFactory. Levels are compared with implies().
 */
public interface Level {
	
	boolean implies(Level level);

    /**
     * ALL implies every level except null.
     */
    Level ALL = new Level(){

        public boolean implies(final Level level) {
           
            return level != null;

        }

        public String getDefinition() {
            return "ALL";
        }
    };

    /**
     * BLOCKED implies only itself.
     */
    Level BLOCKED = new Level(){

        public boolean implies(final Level level) {
            return equals(level);
            
        }

        public String getDefinition() {
            return "BLOCK";
        }
    };

    String getDefinition();

    /**
     * Level restricted to the Phone class.
     */
    @Deprecated
    Level TELEPHONY_ONLY = new Level() {
        
        // Implies itself and BLOCKED, and nothing else.
        public boolean implies(final Level level) {
            return equals(level) || BLOCKED.equals(level);

        }

        public String getDefinition() {
            return "CLASS(Phone)";
        }
    };
}
