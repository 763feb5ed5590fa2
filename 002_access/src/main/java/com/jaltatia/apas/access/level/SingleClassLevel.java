package com.jaltatia.apas.access.level;

import java.util.Arrays;
import java.util.List;

import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Level that allows PIDF tuples carrying the given RPID class value.
 */
final class SingleClassLevel extends ClassLevel {

	private final String classValue;
	private final int hashCode;

	private static final int HASH_PRIME = 37;

	/**
	 * Creates new instance of that class with given class value to filter
	 * @param classValue the only class value this level can check
	 */
	SingleClassLevel(final String classValue) {
		super();
		this.classValue = classValue;
		this.hashCode = HASH_PRIME + classValue.hashCode();
	}

	@Override
	public String toString() {
		return "CLASS(" + classValue + ")";
	}

	@Override
	public int hashCode() {
		return hashCode;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (obj instanceof SingleClassLevel) {
			final SingleClassLevel other = (SingleClassLevel)obj;
			return classValue.equals(other.classValue);
		}
		return false;
	}

	/**
	 * Namespace of entry that is checked if isAllowed
	 */
	final static Namespace CLASS_NAMESPACE = Namespace.getNamespace("urn:ietf:params:xml:ns:pidf:rpid");
	/**
	 * Element that is checked if isAllowed
	 */
	final static String CLASS_ELEMENT = "class";
	final static String AFFECTED_ELEMENT_NS = "urn:ietf:params:xml:ns:pidf";
	final static String AFFECTED_ELEMENT = "tuple";

	@Override
	public boolean isAllowed(final Object checkIt) {
		if (checkIt instanceof Element) {
			final Element element = (Element) checkIt;
			// Only pidf tuple elements are checked. Any other object, Element or not, is refused.
			if (element.getName().equals(AFFECTED_ELEMENT)
					&& element.getNamespaceURI().equals(AFFECTED_ELEMENT_NS)) {
				final List<Element> classes = element.getChildren(CLASS_ELEMENT, CLASS_NAMESPACE);
				for (final Element subelement: classes) {
					// One matching rpid class child suffices. The comparison is exact and
					// case-sensitive.
					if (classValue.equals(subelement.getValue())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	protected BasicLevel preOr(final BasicLevel otherLevel) {
		if (otherLevel instanceof SingleClassLevel) {
			// Two single classes merge into one class level over both values.
			return ClassLevel.create(Arrays.asList(classValue, ((SingleClassLevel) otherLevel).classValue));
		}
		return super.preOr(otherLevel);
	}

	/**
	 * @return value used by the class level.
	 */
	String getClassValue() {
		return classValue;
	}

	@Override
	protected BasicLevel preAnd(final BasicLevel otherLevel) {
		if (otherLevel instanceof SingleClassLevel) {
			// Any two single class levels are treated as never both allowed. AND gives NOTHING,
			// and AND NOT below keeps this level unchanged.
			return NOTHING;
		}
		return super.preAnd(otherLevel);
	}

	@Override
	protected BasicLevel preAndNot(final BasicLevel otherLevel) {
		if (otherLevel instanceof SingleClassLevel) {
			return this;
		}
		return super.preAndNot(otherLevel);
	}

}
