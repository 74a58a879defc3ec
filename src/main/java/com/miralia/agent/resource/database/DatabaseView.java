package com.miralia.agent.resource.database;

import com.miralia.agent.OwnerID;
import com.miralia.agent.resource.ResourceException;
import com.miralia.agent.resource.ResourceView;
import com.miralia.agent.trade.Container;
import com.miralia.agent.trade.TradableObjectSet;

/**
 * The view a public Agent has of the Tradable Object Database.
 */
public interface DatabaseView extends ResourceView {

  /**
   * The name this resource will be referred to in the ResourceManager.
   */
  static final String DEFAULT_NAME = "Tradable Object Database";


  /**
   * Get a TradableObjectSet that matches a certain pattern.
   */
  TradableObjectSet getTradableObjectSet(Container pattern, Object method, OwnerID payee) throws ResourceException;

  /**
   * Add a TradableObjectSet under the given pattern.
   */
  void addTradableObjectSet(TradableObjectSet tos, Container pattern) throws ResourceException;
}
