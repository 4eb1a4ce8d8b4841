/*
 * Builds complete HTML pages as strings for embedded media: a Video.js control strip, a Video.js
 * video player, an image slideshow, and SoundCloud, Vimeo and YouTube players. Each builder fills
 * a raw string template by Kotlin string interpolation and passes it through trimIndent, so the
 * arguments land in the markup and script exactly as given. Every page defines global play() and
 * stop() JavaScript functions, so a host can drive any page by the same two names. All pages
 * except the slideshow call mediaElementView.onElementPlayerReady() once their player reports
 * ready; no page defines that object itself, so it must already exist in the page's global scope.
 */
package com.github.barteksc.pdfviewer

/**
 * Returns a Video.js page for the media at url, laid out as a control strip rather than a picture.
 * The width argument becomes the video element's width attribute in Kotlin's Float text form, so
 * 320f is written as 320.0.
 */
internal fun videoJsHtml(url: String, width: Float, height: Float): String {
    // The video element must come before the inline script, because videojs('player') runs as soon
    // as the script is parsed and looks the element up by id. The ready callback reports to the
    // host, and stop() only pauses, so a later play() resumes from the same position.
    return """
    <!DOCTYPE html>
    <html>
        <head>
          <link href="https://vjs.zencdn.net/8.3.0/video-js.css" rel="stylesheet" />
          
         <style>
             video{
                background-color: #000;
             }
             
             .video-js {
                /* The base font size controls the size of everything, not just text.
                   All dimensions use em-based sizes so that the scale along with the font size.
                   Change this to change controls size. */
                font-size: 25px;
             }
              

             /* Remove fullscreen btn*/             
             .vjs-nofull .vjs-fullscreen-control {
                 display:none;
             }
             /*Remove big play button*/   
            .video-js .vjs-big-play-button {
                display: none;
            }
            /*Show controls before audio was played*/   
            .video-js .vjs-control-bar {
                display: flex;
            }

         </style>
                   
        </head>

        <body>
            <!--data-setup is used to keep controls visible all the time--> 
            <video class="video-js" data-setup='{"inactivityTimeout": 0}' id="player" width="${width}" height="75" controls controlsList="nodownload noplaybackrate">
                <source src="${url}">
            </video>
            
            <script src="https://vjs.zencdn.net/8.3.0/video.min.js"></script>
    
            <script>
              var player = videojs('player');
              
              player.ready(function() {
                  mediaElementView.onElementPlayerReady();
              });
              
              function play() {
                player.play();
              }
            
              function stop() {
                player.pause();
              }
            </script>
            
        </body>
    </html>
""".trimIndent()
}

/**
 * Emits one clickable dot span per image in list order, using only the index. Each dot calls
 * showSlide with a 1-based number, so three images give showSlide(1), showSlide(2) and
 * showSlide(3).
 */
private fun dotsHtml(images: List<String>): String {
    return buildString {
        // index + 1 matches the 1-based currentSlideIndex in the slideshow script, which subtracts
        // one before indexing its slides and dots.
        images.forEachIndexed { index, _ ->
            appendLine("""
                <span class="dot" onclick="showSlide(${index + 1})"></span>
            """.trimIndent())
        }
    }
}

/**
 * Emits one hidden slide div per image URL in list order, so the N-th div lines up with the N-th
 * dot from dotsHtml. The slideshow script relies on that pairing when it shows slides[i] and
 * highlights dots[i] together.
 */
private fun slidesHtml(images: List<String>): String {
    return buildString {
        // The URL becomes the img src unchanged; object-fit: contain in the slide class fits the
        // whole image inside the viewport instead of cropping it.
        images.forEach { imageUrl ->
            appendLine("""
                <div class="mySlides fade">
                    <img class="slide" src="$imageUrl">
                </div>
            """.trimIndent())
        }
    }
}

/**
 * Returns a full-screen image slideshow with previous and next arrows, one dot per image and a
 * fullscreen toggle. The four icon names are file names loaded from the Android assets, and
 * iconWidth and iconHeight size all three buttons in CSS pixels through the buttonIcon class. When
 * autoplay is true, each shown slide schedules the next one after delay, which setTimeout reads as
 * milliseconds, so 3000 advances every three seconds. The fullscreen icon is swapped in a
 * fullscreenchange handler, so it also follows fullscreen exits that do not go through the button.
 */
internal fun slideshowHtml(
    images: List<String>,
    autoplay: Boolean,
    expandIconName: String,
    compressIconName: String,
    prevIconName: String,
    nextIconName: String,
    iconWidth: Int,
    iconHeight: Int,
    delay: Long
): String {
    // Both fragments come from the same list, so slides and dots have equal counts and matching
    // order.
    val slides = slidesHtml(images)
    val dots = dotsHtml(images)

    // The script keeps currentSlideIndex 1-based, with 0 meaning nothing shown yet; the
    // showSlides() call at load moves it to 1, and it works before its declaration because
    // function declarations are hoisted. showSlides advances and wraps: with three images, 3
    // becomes 4, exceeds the length and resets to 1. changeSlides wraps at both ends, so from
    // slide 3 a step of 1 goes to slide 1, and from slide 1 a step of -1 goes to slide 3. Manual
    // moves clear the pending timer first, so they restart the autoplay delay instead of adding a
    // second timer.
    return """
<!DOCTYPE html>
 <html>
 <head><meta name=viewport content="user-scalable=no"/></head>
   <style>
     body {
       margin: 0;
       width: 100vw;
       height: 100vh;
       border: 0;
       padding: 0;
       background-color: black;
     }

     html {
       width: 100vw;
       height: 100vh;
       border: 0;
     }

     .mySlides {
       display: none;
       width: 100vw;
       height: 100vh;
       position: absolute;
       top: 50%;
       left: 50%;
       transform: translate(-50%, -50%)
     }

     .slide {
       height: 100vh;
       width: 100vw;
       display: inline-block;
       border: 0;
       position: absolute;
       top: 50%;
       left: 50%;
       transform: translate(-50%, -50%);
       object-fit: contain;
     }

     .slideshow-container {
       width: 100vw;
       height: 100vh;
       margin: auto;
       position: absolute;
       -webkit-overflow-scrolling: touch;
     }

     /* Next, previous & fullscreen buttons */
     .prev,
     .next,
     .fullscreen-container {
       cursor: pointer;
       position: fixed;
       width: auto;
       margin-top: -22px;
       user-select: none;
       display: flex;
       justify-content: center;
       align-items: center;
       background: #FFFFFFBF 0% 0% no-repeat padding-box;
       -webkit-tap-highlight-color: transparent;
     }

     /* Position the "fullscreen button" to the bottom */
     .fullscreen-container {
       bottom: 5%;
       right: 0;
       padding: 4px;
       margin-right: 12px;
     }

     .prev,
     .next {
       top: 50%;
       border-radius: 50%;
       padding-top: 4px;
       padding-bottom: 4px;
     }

     /* Position the "next button" to the right */
     .next {
       right: 0;
       margin-right: 12px;
       padding-left: 5px;
       padding-right: 3px;
     }
     
     .prev {
        margin-left: 12px;
        padding-left: 3px;
        padding-right: 5px;
     }

     .container {
       position: fixed;
       bottom: 5%;
       margin-top: -70px;
       width: -webkit-fill-available;
       text-align: center;
     }

     .dotWrapper {
       background: #E3E3E36B 0% 0% no-repeat padding-box;
       border-radius: 23px;
       opacity: 1;
       backdrop-filter: blur(30px);
       -webkit-backdrop-filter: blur(30px);
       padding: 9px 15px 11px 15px;
       display: inline-block;
     }

     .dot {
       cursor: pointer;
       height: 7px;
       width: 7px;
       background: #000000 0% 0% no-repeat padding-box;
	   opacity: 0.3;
       border-radius: 50%;
       display: inline-block;
       transition: background-color 0.6s ease;
       margin-left: 5px;
       margin-right: 5px;
     }

     .active,
     .dot:hover {
       background-color: #000000;
       opacity: 1;
     }

     .buttonIcon {
        width: ${iconWidth}px;
        height: ${iconHeight}px;
     }
   </style>

   <body>
     <div class="slideshow-container">
       $slides
       <div class="next">
         <img class="buttonIcon" src="file:///android_asset/$nextIconName" onclick="changeSlides(1)">
       </div>

       <div class="prev">
         <img class="buttonIcon" src="file:///android_asset/$prevIconName" onclick="changeSlides(-1)">
       </div>
       
       <div class="container">
         <div class="dotWrapper">
           $dots
         </div>
       </div>
       <div class="fullscreen-container">
         <img id="fullscreen-icon" class="buttonIcon" src="file:///android_asset/$expandIconName" onclick="toggleFullscreen()">
       </div>
     </div>
     <script>
       function onFullScreenChanged(event) {
         var fullscreenIcon = document.getElementById("fullscreen-icon");
         if (document.fullscreenElement) {
            fullscreenIcon.src = "file:///android_asset/$compressIconName";
         } else {
            fullscreenIcon.src = "file:///android_asset/$expandIconName";
         }
       }
       
       document.onfullscreenchange = onFullScreenChanged;
       
       var currentSlideIndex = 0;
       var timer = null;
       var slides = document.getElementsByClassName("mySlides");
       let autoplay = ${autoplay};
       
       showSlides();
       
       function showSlides() {
         var i;
         for (i = 0; i < slides.length; i++) {
           slides[i].style.display = "none";
         }
         currentSlideIndex++;
         if (currentSlideIndex > slides.length) {
           currentSlideIndex = 1
         }
         slides[currentSlideIndex - 1].style.display = "block";
         
         let dots = document.getElementsByClassName("dot");
         for (i = 0; i < dots.length; i++) {
           dots[i].className = dots[i].className.replace(" active", "");
         }
         dots[currentSlideIndex - 1].className += " active";
         if (autoplay) {
            timer = setTimeout(showSlides, $delay);
         }
       }

       function showSlide(no) {
         clearTimeout(timer);
         var i;
         for (i = 0; i < slides.length; i++) {
           slides[i].style.display = "none";
         }
         currentSlideIndex = no;
         slides[no - 1].style.display = "block";
         
         let dots = document.getElementsByClassName("dot");
         for (i = 0; i < dots.length; i++) {
           dots[i].className = dots[i].className.replace(" active", "");
         }
         dots[currentSlideIndex - 1].className += " active";
         if (autoplay) {
            timer = setTimeout(showSlides, $delay);
         }
       }

       function changeSlides(n) {
         clearTimeout(timer);
         var newSlideIndex = currentSlideIndex + n;
         if (newSlideIndex < slides.length + 1 && newSlideIndex > 0) {
           showSlide(newSlideIndex);
         } else if (newSlideIndex == slides.length + 1) {
           showSlide(1);
         } else if (newSlideIndex == 0) {
           showSlide(slides.length);
         }
       }
       
       function toggleFullscreen() {
         if (!document.fullscreenElement) {
            document.body.requestFullscreen();
         } else {
            document.exitFullscreen();
         }
       }
       // Stubs to avoid console error messages
       function play() {}
       function stop() {}
     </script>
   </body>

 </html>

""".trimIndent()
}

/**
 * Returns a page that embeds a SoundCloud widget iframe whose src is mediaId as given, so mediaId
 * must be a URL the iframe can load. The Widget API script loads after the iframe, and the inline
 * script binds its READY event to set the ready flag and notify the host. play() and stop() build
 * a fresh widget handle from the iframe on each call and call play and pause, so stop() keeps the
 * position.
 */
internal fun soundCloudHtml(mediaId: String, width: Float, height: Float): String {
    // A 500 ms interval copies window.innerWidth and innerHeight onto the iframe's width and
    // height attributes, only after READY and only when either value differs from the last one
    // written. Both start undefined, so the first tick after READY always resizes.
    return """
    <!DOCTYPE html>
    <html>
      <head>
       <meta name="viewport" content="width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no">
          <style>
            body { margin: 0; width:100%; height:100%;  background-color:white; }
            html { width:100%; height:100%; background-color:#000000; }
            iframe {
              position: absolute;
              border: none;
              top: 0;
              left: 0;
              height: inherit;
              width: inherit;
            }
          </style>
      </head>
    <body style="margin: 0px; padding: 0px;">
      <iframe id="sc-widget" src="${mediaId}" scrolling="no" frameborder="no" webkitallowfullscreen mozallowfullscreen allowfullscreen></iframe>
      <script src="https://w.soundcloud.com/player/api.js" type="text/javascript"></script>
      <script type="text/javascript">
        let widgetIframe;
        let ready = false;
        let width;
        let height;
        (function() {
          widgetIframe = document.getElementById('sc-widget'),
          widget = SC.Widget(widgetIframe);

          widget.bind(SC.Widget.Events.READY, function() {
              ready = true;
              mediaElementView.onElementPlayerReady();
          });

        }());
        
        function play() {
            var widgetIframe = document.getElementById('sc-widget'),
            widget = SC.Widget(widgetIframe);
              
            widget.play();
        }
        
        function stop() {
            var widgetIframe = document.getElementById('sc-widget'),
            widget = SC.Widget(widgetIframe);
            
            widget.pause();
        }
        
        setInterval(() => {
                if(ready && (window.innerWidth !== width || window.innerHeight !== height)) {
                    width = window.innerWidth;
                    height = window.innerHeight;
                    widgetIframe.width = width + "";
                    widgetIframe.height = height + "";
                }
            }, 500)
        
      </script>

    </body>
    </html>
""".trimIndent()
}

/**
 * Returns a Video.js video player for url, sized by the width and height arguments written into
 * the video element's attributes as Kotlin Float text. Unlike videoJsHtml it has no CSS that hides
 * the big play button or forces the control bar visible, and its data-setup is empty, so no
 * inactivityTimeout is set. The script is the same: ready reports to the host and stop() pauses.
 */
internal fun simpleVideoHtml(url: String, width: Float, height: Float): String {
    return """
    <!DOCTYPE html>
    <html>
        <head>
          <link href="https://vjs.zencdn.net/8.3.0/video-js.css" rel="stylesheet" />
          
         <style>
             video{
                background-color: #000;
             }

             .video-js {
                /* The base font size controls the size of everything, not just text.
                   All dimensions use em-based sizes so that the scale along with the font size.
                   Change this to change controls size. */
                font-size: 25px;
              }
         </style>
                   
        </head>

        <body>
            <video class="video-js" data-setup="{}" id="player" width="$width" height="$height" controls>
                <source src="${url}">
            </video>
            
            <script src="https://vjs.zencdn.net/8.3.0/video.min.js"></script>
    
            <script>
              var player = videojs('player');
              
              player.ready(function() {
                  mediaElementView.onElementPlayerReady();
              });
              
              function play() {
                player.play();
              }
            
              function stop() {
                player.pause();
              }
            </script>
            
        </body>
    </html>
""".trimIndent()
}

/**
 * Returns a page that embeds the Vimeo player for the video id mediaId, which is appended to the
 * player URL path. The Vimeo Player API wraps the iframe, and its ready() promise triggers the
 * host notification. The width and height arguments go into the iframe attributes, but the CSS
 * stretches the iframe to 100% of the page in both directions; play() and stop() call play and
 * pause.
 */
internal fun vimeoHtml(mediaId: String, width: Float, height: Float): String {
    return """
    <!DOCTYPE html>
    <meta name="viewport" content="width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no">
    <html>
    <head>
        <meta name="viewport" content="width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no">
        <style>
            body { 
                margin: 0; width:100%; height:100%; background-color: black; 
            }
            html { 
                width:100%; height:100%; background-color: black; 
            }
            iframe {
                position: relative;
                border: 0;
                top: 0;
                left: 0;
                width: 100%;
                height: 100%;
            }
        </style>
    </head>

    <body>
      <iframe src="https://player.vimeo.com/video/$mediaId"
       width="$width" height="$height" frameborder="0" pip="true" webkitallowfullscreen mozallowfullscreen allowfullscreen></iframe>

      <script src="https://player.vimeo.com/api/player.js"></script>
      <script>
        var iframe = document.querySelector('iframe');
        var player = new Vimeo.Player(iframe);
        
        player.ready().then(function() {
           mediaElementView.onElementPlayerReady();
        });
        
        function play() {
            player.play();
        }
        
        function stop() {
            player.pause();
        }
        
      </script>
    </body>
    
    </html>
""".trimIndent()
}

/**
 * Returns a page that loads the YouTube IFrame Player API and builds the player into the player
 * div for the video id mediaId, with inline playback. The API calls the global
 * onYouTubeIframeAPIReady by that exact name once it has loaded, so the name must not change; the
 * player's onReady event then notifies the host. Unlike the other templates, stop() calls
 * stopVideo rather than pausing.
 */
internal fun youtubeHtml(mediaId: String, width: Float, height: Float): String {
    // The width and height arguments only set the player's initial size; a 500 ms interval then
    // calls player.setSize with the current window size whenever it differs from the last recorded
    // one. The player check skips ticks before the player exists, and since the recorded size
    // starts as the window size, nothing resizes until the window changes.
    return """
    <!DOCTYPE html>
    <html>
    <head>
             <meta name="viewport" content="width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no">
             <style>
             body { margin: 0; width:100%; height:100%;  background-color:#000000; }
             html { width:100%; height:100%; background-color:#000000; }
             .embed-container iframe,
             .embed-container object,
             .embed-container embed {
                 position: absolute;
                 border: 0;
                 top: 0;
                 left: 0;
             }
             </style>
         </head>
      <body style="margin: 0px; padding: 0px;">
        <!-- The <iframe> (and video player) will replace this <div> tag. -->
        <div class="embed-container">
             <div id="player"></div>
         </div>

        <script>
          // This code loads the IFrame Player API code asynchronously.
          var tag = document.createElement('script');

          tag.src = "https://www.youtube.com/iframe_api";
          var firstScriptTag = document.getElementsByTagName('script')[0];
          firstScriptTag.parentNode.insertBefore(tag, firstScriptTag);

          // This function creates an <iframe> (and YouTube player)
          //    after the API code downloads.
          var player;
          
          function onYouTubeIframeAPIReady() {
            player = new YT.Player('player', {
              height: '$height',
              width: '$width',
              videoId: '$mediaId',
              playerVars: {
                'playsinline': 1
              },
              events: {
                'onReady': onPlayerReady,
                'onStateChange': onPlayerStateChange
              }
            });
          }
          
          // The API will call this function when the video player is ready.
          function onPlayerReady(event) {
            iframe = document.createElement('iframe');
            iframe.setAttribute('webkitallowfullscreen', '');
            iframe.setAttribute('allowfullscreen', '');
            
            mediaElementView.onElementPlayerReady();
          }
          
          // Setting correct size to Youtube player. Delay needed to fetch real size after doc is loaded fully and 
          // window size is calculated.
          let width = window.innerWidth;
          let height = window.innerHeight;
          setInterval(() => {
             if(player && (window.innerWidth !== width || window.innerHeight !== height)) {
                player.setSize(window.innerWidth, window.innerHeight);
                width = window.innerWidth;
                height = window.innerHeight;
             }
          }, 500)

          function play() {
            player.playVideo();
          }
          
          function stop() {
            player.stopVideo();
          }

          // This callback must be implemented. Without it player crashes.
          function onPlayerStateChange(event) {}
        </script>
      </body>
    </html>
""".trimIndent()

}
