package com.obleno.datacollector.endpoint
