package com.jaltatia.apas.domainconverter;

/**
 * convertToIPS maps a login name to a ps handle and convertToPanther maps it back. Each may return
 * null when no mapping is found.
 */
public interface DomainConverter {
	
	public String convertToPanther(String psUsername);
	
	public String convertToIPS(String pantherUsername);
  
	public String getSipHandle(String loginName);
		
	public void removeFromDomainConverterMap(String user);
	   
	public boolean isFederatedSystem();

	boolean isFederatedDomainUser(String user);
	
	/**
	 * Determine if specified user is external.
	 * @param user the user to check
	 * @return true if external, else false
	 */
	public boolean isExternalUser(String user);
	
	/**
	 * Determine whether domain converter is ready to convert.
	 * @return true if its ready else false
	 */
	public boolean isReady();
}
