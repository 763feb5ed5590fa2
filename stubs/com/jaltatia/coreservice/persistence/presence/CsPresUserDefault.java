/*
 * Stand-in for the UPM user default rule bean (com.jaltatia.coreservice.persistence.presence), which no registry
 * serves: a presentity's rule for any watcher (cspresacrule discriminator 'UD', no watcher).
 */
package com.jaltatia.coreservice.persistence.presence;

public class CsPresUserDefault extends CsPresACRule {
}
