package de.dravilix.perfectprofile.global.rules.state;

/**
 * This abstract base class stands for a rules current state
 * representation. States are compared, to see
 * if a state has actually changed or not.
 * 
 */
public abstract class RuleState {

}
