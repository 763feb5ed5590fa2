package com.jaltatia.apas.pantherclient;

import com.jaltatia.apas.fw.api.component.Component;
import com.jaltatia.apas.fw.api.component.ComponentDescriptor;
import com.jaltatia.apas.util.SimpleClone;

public class PantherClientComponentDescriptor extends ComponentDescriptor {

        /**
         * Returned by getName as this component's unique identifier.
         */
        public static final String NAME = "pantherclient";

        /**
         * @return a unique name that can be used to identify this component.
         */
        @Override
        public String getName() {
            return NAME;
        }

        /**
         * Configuration class used by the configuration subsystem.
         *
         * @return the class for the configuration.
         */
        @Override
        public Class<? extends SimpleClone> getConfigClass() {
            // Tells the configuration subsystem which class to fill for this component.
            // PantherClientConfig extends SimpleClone, as this return type requires.
            return PantherClientConfig.class;
        }

        /**
         * Component class used by the framework.  The describe Component
         * will be instantiated as a singleton via Guice.
         *
         * @return the component class
         */
        @Override
        public Class<? extends Component> getComponentClass() {
            return PantherClientComponent.class;
        }

    }
