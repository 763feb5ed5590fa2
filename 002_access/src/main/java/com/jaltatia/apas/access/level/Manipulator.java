/*
 * A marker type: BasicLevel hands its pre* operations to operands of this type.
 */
package com.jaltatia.apas.access.level;

interface Manipulator extends AccessLevel
{
}
