// snippets.js: no scripts are injected by this list.
