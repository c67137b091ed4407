// vendor_core.js: no scripts are injected by this list.
