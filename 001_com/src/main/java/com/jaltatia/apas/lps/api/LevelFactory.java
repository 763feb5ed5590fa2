package com.jaltatia.apas.lps.api;

import com.jaltatia.apas.lps.api.exceptions.InvalidDefinitionException;
import com.jaltatia.apas.lps.api.exceptions.ServiceException;

import java.util.Collection;

/**
 * This is a factory for creating levels.
 * <p> When we create a level incorrectly a {@link InvalidDefinitionException} 
 * in {@link LevelFactory#constructLevel(String)} is thrown.
 * <p> If we tried to get the named list of levels from {@link 
 * LevelFactory#getNamedLevels()}, and there was no connection to UMS the {@link 
 * ServiceException} is thrown. 
 * 
 */
public interface LevelFactory {
    
    /**
     * This function is used for creating arbitrary level of definition.
     * @param definition the definition for the level.
     * @throws InvalidDefinitionException
     */
    Level constructLevel(String definition) throws InvalidDefinitionException;
    
    /**
     * This functions requires to have a connection to UMS and thus may throw a {@link ServiceException}. It returns the list of defined levels.
     * @throws ServiceException a service exception.
     * @return the list of defined levels.
     */
    Collection<NamedLevel> getNamedLevels() throws ServiceException;
    
    /**
     * conbines a level together.
     * @param levels collection of Levels.
     * @return combined level. 
     */
    Level combineLevels(Collection<Level> levels);
}
