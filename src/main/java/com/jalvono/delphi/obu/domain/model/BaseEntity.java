/*
 * Abstract base for REST resources, holding a public int id that defaults to -1.
 */
package com.jalvono.delphi.obu.domain.model;

import com.jalvono.delphi.obu.data.rest.Resource;

public abstract class BaseEntity implements Resource {
	public int id = -1;
}
