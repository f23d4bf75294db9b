package com.jalvono.delphi.obu.data.rest.ecodrive;

/**
 * Assisted-inject factory; create takes no arguments because everything is injected.
 */
public interface GetEcoDriveCategoryTypeRestMethodFactory {
    GetEcoDriveCategoryTypeRestMethod create();
}
