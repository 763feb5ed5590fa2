/*
 * Stores one domain substitution rule as plain mutable values: a source domain, a target domain
 * and a default domain, each paired with its own type string. The three-argument constructor sets
 * only the three domain values, so the type fields stay null until their setters are called.
 * Nothing here validates, parses or applies a rule.
 */
package com.jaltatia.apas.domainconverter;

public class DomainConversionRules {
	/**
	 * Public attribute names for the source, target and default parts of a rule, matching the
	 * substFrom, substTo and defaultDomain fields.
	 */
	public static final String ATTR_DOMAIN_FROM = "domainSubstitutionRuleFrom";
	public static final String ATTR_DOMAIN_TO   = "domainSubstitutionRuleTo";
	public static final String ATTR_DOMAIN_DEFAULT = "domainSubstitutionRuleDefault";
	
	private String substFrom;
	private String substTo;
	private String defaultDomain;
	private String substFromType;
	private String substToType;
	private String defaultDomainType;
	
	public DomainConversionRules(){
		super();
	}
	public DomainConversionRules(String substFrom, String substTo, String defaultDomain) {
		super();
		this.substFrom = substFrom;
		this.substTo = substTo;
		this.defaultDomain = defaultDomain;
	}
	public String getSubstFrom() {
		return substFrom;
	}
	public void setSubstFrom(String substFrom) {
		this.substFrom = substFrom;
	}
	public String getSubstTo() {
		return substTo;
	}
	public void setSubstTo(String substTo) {
		this.substTo = substTo;
	}
	public String getDefaultDomain() {
		return defaultDomain;
	}
	public void setDefaultDomain(String defaultDomain) {
		this.defaultDomain = defaultDomain;
	}
	public String getSubstFromType() {
		return substFromType;
	}
	public void setSubstFromType(String substFromType) {
		this.substFromType = substFromType;
	}
	public String getSubstToType() {
		return substToType;
	}
	public void setSubstToType(String substToType) {
		this.substToType = substToType;
	}
	public String getDefaultDomainType() {
		return defaultDomainType;
	}
	public void setDefaultDomainType(String defaultDomainType) {
		this.defaultDomainType = defaultDomainType;
	}
	
	
}
