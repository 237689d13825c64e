// Stand-in for the speech SDK's system init configuration (appKey, developerKey, cloudUrl, ...).
package com.velvalia.hcicloudsdk.common;

public class InitParam extends BaseConfig {
}
